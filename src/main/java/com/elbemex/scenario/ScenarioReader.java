/*
 * Reads commands line by line from a character stream and groups them into scenarios, each opened
 * by a begin line. Commands before any begin go to a Default scenario, which is returned only when
 * no begin line appears at all.
 */
package com.elbemex.scenario;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * This is an internal class used to read scenarios in text format
 */
public class ScenarioReader {
	public static List<Scenario> read(Reader in) throws IOException {
		List<String> cmds = new ArrayList<String>();
		StringBuffer cmdbuf = new StringBuffer();
		char[] cbuf = new char[1];
		while(in.read(cbuf)!=-1) {
			char c = cbuf[0];
			// Either \r or \n ends a line, so \r\n leaves an empty buffer at the \n, which the
			// length check drops.
			if (c=='\n' || c=='\r') {
				if (cmdbuf.length() > 0) {
					cmds.add(cmdbuf.toString().trim() /*cmd from line*/);
				}
				cmdbuf=new StringBuffer();
			} else {
				cmdbuf.append(c);
			}
		}
		// last line without a trailing line break
		if (cmdbuf.length() > 0) {
			cmds.add(cmdbuf.toString().trim());
		}
		
		return createScenarios(cmds);
	}
	
	public static List<Scenario> createScenarios(List<String> cmds) {
		Scenario currentScenario = new Scenario();
		currentScenario.setName("Default");
		List<Scenario> scenarios = new ArrayList<Scenario>();
		
		for (String cmd: cmds) {
			// Lines are trimmed when read, so an indented # line is also dropped.
			if (cmd.startsWith("#")) continue; // drop comment

			String[] split = cmd.split(" ");
			String cmdName = split[0];
					
			String[] params = new String[split.length-1];
			if (params.length>0)
				System.arraycopy(split, 1, params, 0, params.length);
					
			if ("begin".equalsIgnoreCase(cmdName)) {
				currentScenario = new Scenario();
				// A begin line without a name gives the scenario an empty name.
				currentScenario.setName(params.length>0 ? params[0] : "");
						
				scenarios.add(currentScenario);
			} 
				
			// The begin line itself stays as the scenario's first command, so running the scenario
			// calls init first.
			currentScenario.getCommands().add(cmd);
		}
		
		if (scenarios.size() == 0 && currentScenario.getCommands().size()>0) {
			scenarios.add(currentScenario);
		}
		
		return scenarios;
	}	
}
