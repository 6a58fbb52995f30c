/*
 * Holds a named list of text commands and replays them in order against a simulator API. Each
 * command is split into a name and parameters and mapped to one simulator call. A failing command
 * is reported and skipped, so the rest of the list still runs.
 */
package com.elbemex.scenario;

import com.elbemex.ElbemexSimulatorAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * A Scenario is an automated script for running a simulation.
 */
public class Scenario {
	private List<String> cmds = new ArrayList<String>();

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public void addCommand(String cmd) {
		cmds.add(cmd);
	}
	
	public List<String> getCommands() {
		return cmds;
	}
	
	public void setCommands(List<String> cmds) {
		this.cmds = cmds;
	}
	
	/** run the scenario
	 * @param simu
	 */
	public void run(ElbemexSimulatorAPI simu) {
		System.err.println("Run "+name);
		for (String cmd: cmds) {
			try {
				// Splitting on single spaces means two adjacent spaces produce an empty parameter.
				String[] split = cmd.split(" ");
				String cmdName = split[0];
				
				String[] params = new String[split.length-1];
				if (params.length>0)
					System.arraycopy(split, 1, params, 0, params.length);
				if ("set".equalsIgnoreCase(cmdName)) {
					// set needs two parameters; with fewer, the array access throws and the catch
					// below reports it.
					simu.set(params[0], params[1]);
				} else if ("runto".equalsIgnoreCase(cmdName)) {
					simu.runto(Double.valueOf(params[0]) /*time*/);	
				} else if ("runduring".equalsIgnoreCase(cmdName)) {
					simu.runduring(Double.valueOf(params[0]) /*delta*/);				
				} else if ("step".equalsIgnoreCase(cmdName) || "nstep".equalsIgnoreCase(cmdName)) {
					// With exactly one parameter that many steps run; with none or several, a
					// single step runs.
					if (params.length==1) 
						simu.nstep(Integer.valueOf(params[0]));
					else
						simu.step();
				} else if ("begin".equalsIgnoreCase(cmdName) || "init".equalsIgnoreCase(cmdName) || "reinit".equalsIgnoreCase(cmdName)) {
					simu.init();
				} else if ("end".equalsIgnoreCase(cmdName) || "terminate".equalsIgnoreCase(cmdName)) {
					simu.end();					
				} else {
					System.err.println("Unknown command: "+cmd);
				}

			} catch (Throwable e) {
				// Catching Throwable keeps bad input, such as a non-numeric time, from ending the
				// whole scenario.
				System.err.println("Error occured when running this command :"+cmd);
				System.err.println("Continue simulation.");
				e.printStackTrace();				
			}
		}
	}
}
