package com.elbemex;

import java.io.PrintWriter;

/**
 * Example of the library: sets up the simulator on the ControllerModelica model, runs a scenario,
 * then prints the controller's command and its recorded trace.
 */
public class MainSimulator {

	public static void main(String[] args) {
		ElbemexSimulatorAPI simu = new ElbemexSimulatorAPIImpl().setup(null, "ControllerModelica");
		GObject trace = simu.record("command");
		simu.defineScenarios("begin approach\n"
				+ "# the measure starts far from the setpoint, then comes closer\n"
				+ "set setpoint 1.0\n"
				+ "set measure 0.0\n"
				+ "runto 0.5\n"
				+ "set measure 0.8\n"
				+ "runduring 0.5\n"
				+ "end\n");
		simu.runScenario("approach");
		System.out.println("command = " + simu.get("command") + " at time " + simu.getTime());
		PrintWriter out = new PrintWriter(System.out);
		((WaveformBlock) trace).printOn(out);
		out.flush();
	}
}
