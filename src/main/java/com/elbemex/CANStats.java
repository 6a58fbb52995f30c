/*
 * Accumulates statistics per frame id for each frame arriving on its input, then prints CSV
 * sections: the system description if set, per-frame rows, client queue peaks and bus occupation.
 * initSimu must run before compute, since it creates the map.
 */
package com.elbemex;

import com.elbemex.simarchiauto.SystemDescription;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class CANStats extends UnaryBlock {

	Map<Integer,CANFrameStats> stats ;
	public Object systemdesc;

	
	@Override
	public void initSimu(){
		stats  = new HashMap<Integer,CANFrameStats>() ;
		super.initSimu();
	}
	@Override
	public void compute() {
		SystemDescription.SDFrame f = (SystemDescription.SDFrame) x.value;
		
		int id = f.getId();
		CANFrameStats stat ;
		if (stats.containsKey(id)) {
			stat = stats.get(id);
		}
		else {
			stat = new CANFrameStats();
			stats.put(id, stat);
		}
		
		stat.frameArrival(f, time());
		
		
	}
	
	public void printStatsOn(PrintWriter ws) {
		
		if( systemdesc instanceof SystemDescription)
			((SystemDescription) systemdesc).printCSVOn(ws);
		
		ws.printf("SDFrame Id;Min;Avg;Max;#Count;SDBus;Bustime;Totalbustime") ;
		
		for(CANFrameStats stat : stats.values() ){
			stat.printCSVon(ws) ;
		}
		
		ws.printf("\n\nBus Interface;Max Size\n" ) ;
		for(GObject bk : sched.blocks()){
			if( bk instanceof Client){
				Client c = (Client) bk;
				ws.printf("%s;%d\n", c.name, c.maxSize) ;
			}
		}

		ws.printf("\nBus;Occupation;#Frames;#Arbitration\n" ) ;
		for(GObject bk : sched.blocks()){
			if( bk instanceof CANBus){
				CANBus b = (CANBus) bk ;
				// Occupation is busy time as a percentage of current time, e.g. 0.02 busy at time
				// 0.1 gives 20%.
				ws.printf("%s;%f%%;%d;%d\n", b.name,
						b.busyTime*100.0/time(),
						b.tokenCount,
						b.arbitrageCount) ;
			}
		}
		
	}
	
}
