package com.elbemex.codegen;

import com.elbemex.GBlock;

import java.util.List;

/** This class generates code for the calling of a function (primitive): the conditional
 operator for _switch, infix notation for binary operators, otherwise the notation 
 <functionName>(<arg1>, <arg2>, ...)
 */
public class NodeFuncCall extends GCodeNode {
	String fname;
	public NodeFuncCall(String name) { fname = name; }
	/**
	 * Each input appends its own value node as a child, so children follow argument order.
	 */
	public NodeFuncCall(String name, GBlock inp1) { fname = name; inp1.createValueNode(this); }
	public NodeFuncCall(String name, GBlock inp1, GBlock inp2) { fname = name; inp1.createValueNode(this); inp2.createValueNode(this); }
	public NodeFuncCall(String name, GBlock inp1, GBlock inp2, GBlock inp3) { fname = name; inp1.createValueNode(this); inp2.createValueNode(this); inp3.createValueNode(this); }
	public NodeFuncCall(String name, List<GBlock> inps) {
		fname = name; 
		for(GBlock inp : inps) inp.createValueNode(this); 
	}
	public String toC() {
		// _switch needs exactly three children: the condition, the value if true, and the value if
		// false. It and the infix operators are parenthesized, so an inlined expression keeps its
		// own grouping.
		if (fname.equals("_switch"))
			return "("+children.get(0).toC()+" ? "+children.get(1).toC()+" : "+children.get(2).toC()+")";
		// Infix operators use only the first two children. Any further arguments are not emitted.
		if (isInfix())
			return "(" + children.get(0).toC() + " " + fname	+ " " + children.get(1).toC() + ")";
		String res = fname+"(";
		boolean first = true;
		for(GCodeNode nod : children) {
			if (first) first = false;
			else res += ", ";
			res += nod.toC();
		}
		res += ")";
		return res;
	}
	
	private boolean isInfix() {
		for(String op : new String[] {"+", "-", "*", "/", "||", "&&", "^", "<", ">"})
			if (fname.equals(op)) return true;
		return false;
	}
}
