/*
 * Builds a block graph from a system description: one bus block per described bus, and one client
 * per distinct pair of source ECU and bus. Each client is fed through a merge by a frame generator
 * for each frame that ECU sends on that bus, triggered by a clock built from the frame's pattern.
 * All bus blocks are merged into a stats block whose graph is returned; syst must be set before
 * the call.
 */
package com.elbemex.simarchiauto;

import com.elbemex.BlockGraph;
import com.elbemex.CANBus;
import com.elbemex.CANFrameGen;
import com.elbemex.CANStats;
import com.elbemex.Client;
import com.elbemex.Cyclic;
import com.elbemex.CyclicDriftJitter;
import com.elbemex.GBlock;
import com.elbemex.Merge;
import com.elbemex.MinMaxRndClock;
import com.elbemex.simarchiauto.SystemDescription.CompositePattern;
import com.elbemex.simarchiauto.SystemDescription.CyclicPattern;
import com.elbemex.simarchiauto.SystemDescription.Ecu;
import com.elbemex.simarchiauto.SystemDescription.FramePattern;
import com.elbemex.simarchiauto.SystemDescription.SDBus;
import com.elbemex.simarchiauto.SystemDescription.SDFrame;
import com.elbemex.simarchiauto.SystemDescription.TriggeredPattern;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Transform a system description to a plain elbemex realtime graph
 */
public class ABSystem2Elbemex {
	public SystemDescription syst;
	
	Set<FrameMapper> mappers;
	List<CANBus> canbuses;
	
	public BlockGraph createElbemexGraph() {
		 // Both fields are rebuilt on each call, so repeated calls start from fresh buses and
		 // clients.
		 mappers = new HashSet<FrameMapper>();
		 canbuses = new ArrayList<CANBus>();
		
		for (SDBus b: syst.getBuses()) {
			CANBus cb = new CANBus();
			cb.setName(b.getName());
			cb.speed = b.getSpeed();
			this.canbuses.add(cb);
		}
		
		// create a client for each combination
		for (SDFrame fr: syst.getFrames()) {
			// The set keeps one mapper per ECU and bus pair, since mapper equality compares both
			// by identity.
			mappers.add(new FrameMapper(fr.getSourceEcu(), fr.getBus()) );	
		}
		
		for (FrameMapper fm: mappers) {
			Client cl = new Client();
			cl.setHpf(true);
			// APerfSimulatorAPI looks up client queues by this ecu/bus name.
			cl.setName(fm.ecu.getName()+"/"+fm.sDBus.getName());
			
			// Each frame's bus name must match a bus from getBuses, or canbusNamed returns null
			// here.
			canbusNamed(fm.sDBus.getName()).addInput(cl);
			Merge merg = new Merge();
			cl.x = merg;
			
			for (SDFrame fr: syst.getFrames()) {
				// Identity comparison picks the same frames that grouped this mapper.
				if (fr.getSourceEcu() == fm.ecu && fr.getBus()== fm.sDBus) {
					fm.addFrame(fr);
					GBlock gen = new CANFrameGen(fr);
					merg.addInput(gen);
					gen.setTrig(createClock(fr.getFramePattern(), fm.ecu));
				}
			}
		}
		
		Merge m = new Merge();
		for (CANBus cb: this.canbuses) {
			m.addInput(cb);
		}
		
		CANStats stats = new CANStats();
		stats.x = m;
		stats.systemdesc = syst;
		
		return stats.getGraph();
	}
	
	
	GBlock createClock(FramePattern pat, Ecu ecu) {
		if (pat instanceof CyclicPattern) {
			// A plain cyclic clock is used only when the ECU has neither drift nor jitter.
			if (ecu.getDrift()==0 && ecu.getJitter()==0) {
				return new Cyclic(((CyclicPattern)pat).period, ((CyclicPattern)pat).offset);
			} else {
				return new CyclicDriftJitter(((CyclicPattern)pat).period, 
						((CyclicPattern)pat).offset, 
						ecu.getDrift(),
						ecu.getJitter());
			}
		} else if (pat instanceof TriggeredPattern) {
			return new MinMaxRndClock(((TriggeredPattern)pat).minDeltaT, 
				((TriggeredPattern)pat).maxDeltaT);
		} else {
			// Any other pattern is treated as composite; clocks for its sub-patterns are built
			// recursively and merged into one trigger.
			Merge m = new Merge();
			for (FramePattern fp: ((CompositePattern)pat).patterns) {
				m.addInput(createClock(fp, ecu) );
			}
			
			return m;
		}
	}
	
	CANBus canbusNamed(String n) {
		for (CANBus cb: this.canbuses) {
			// The first bus with the given name wins.
			if (cb.getName().equals(n))
				return cb;
		}
		
		return null;
	}
	
	class FrameMapper {
		SystemDescription.Ecu ecu;
		SystemDescription.SDBus sDBus;
		List<SDFrame> sDFrames;
		
		public FrameMapper(Ecu e, SDBus b) {
			this.ecu = e;
			this.sDBus = b;
			this.sDFrames = new ArrayList<SDFrame>();
		}
		
		void addFrame(SDFrame fr) {
			this.sDFrames.add(fr);
		}

		public boolean equals(Object obj) {
			FrameMapper fm = (FrameMapper)obj;
			if (this.ecu == fm.ecu && this.sDBus == fm.sDBus) {
				return true;
			} else {
				return false;
			}
		}
		
		public int hashCode() {
			// Equal mappers share the same ecu and bus objects, so the summed hashes agree with
			// equals.
			return ecu.hashCode() + sDBus.hashCode();
		}
		
	}
}
