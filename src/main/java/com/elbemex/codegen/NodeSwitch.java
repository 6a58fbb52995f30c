/*
 * Builds a C switch statement from a selector expression and parallel lists of case values and
 * their instructions, each case ending in break.
 */
package com.elbemex.codegen;

import java.util.ArrayList;
import java.util.List;

public class NodeSwitch extends GCodeNode {

	GCodeNode cond;
	List<GCodeNode> values = new ArrayList<GCodeNode>();
	List<GCodeNode> instrs = new ArrayList<GCodeNode>();
	
	public void cond(GCodeNode n)  { cond = n; }
	/**
	 * The selector's value node, as createValueNode adds it: this replaces the condition.
	 */
	public GCodeNode add(GCodeNode node) { cond = node; return node; }
	
	/**
	 * Keeps values and instrs the same length, pairing index i of each list as one case.
	 */
	public void addVal(GCodeNode val, GCodeNode instr) {
		values.add(val); instrs.add(instr);
	}
	
	@Override
	public String toC() {
		
		String res = "";
		res += "switch ("+cond.toC()+"){";
		for(int i=0; i<values.size(); i++)
			res += "\n\t\tcase "+values.get(i).toC()+": "+instrs.get(i).toC()+" break;";
		res += "\n\t}";
		return res ;
	}
}
