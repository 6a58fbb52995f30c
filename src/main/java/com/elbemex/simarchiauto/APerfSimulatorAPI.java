/*
 * Extends the simulator API with queries on named blocks of the loaded graph and with a stats
 * printout. The printout adds a CSV section when the graph holds a stats block.
 */
package com.elbemex.simarchiauto;

import com.elbemex.CANStats;
import com.elbemex.Client;
import com.elbemex.GBlock;
import com.elbemex.GObject;
import com.elbemex.ElbemexSimulatorAPIImpl;

import embedded.system.kernel.m2.SystemDescriptionESK;

import java.io.PrintWriter;
import java.util.List;

public class APerfSimulatorAPI extends ElbemexSimulatorAPIImpl {

	public boolean serverIsBusy(String blockName) {
		// Linear search by name; an unknown name reports not busy.
		for (GBlock bk: graph.blocks) {
			if (bk.name.equals(blockName)) {
				return bk.isBusy();
			}
		}
		
		return false;
	}
	
	public List<Comparable<Object>> getBusInterfaceBuffer(String ecuName, String busName) {
		String canifName =ecuName+"/"+busName;
		
		for (GBlock bk: graph.blocks) {
			if (bk.name.equals(canifName)) {
				// The name follows the "ecu/bus" format that ABSystem2Elbemex gives to clients.
				// Returns null if no block matches.
				return ((Client)bk).queue;
			}
		}

		return null;
	}

	/** added stat printout */
	@Override
	public void printStatsOn(PrintWriter ws) {
		for (GObject bk: graph.blocks) {
			if (bk instanceof CANStats) {
				CANStats canStats = (CANStats)bk;
				
				
				// The CSV section appears only for ESK descriptions; the graph stats follow either
				// way.
				if (canStats.systemdesc instanceof SystemDescriptionESK) {
					((SystemDescriptionESK)canStats.systemdesc).printCSVForAPerfOn(ws);
				}
				graph.printStatsOn(ws);
				// Only the first stats block is printed.
				return;
			}
		}
		
		// Graphs without a stats block use the base printout.
		super.printStatsOn(ws);
	}
	 
}
