package com.elbemex.codegen;

public class BinaryOp extends GCodeNode {
	String op; GCodeNode arg1; GCodeNode arg2;
	public BinaryOp(GCodeNode a1, GCodeNode a2, String o) {
		arg1 = a1; arg2 = a2; op = o;
	}
	/**
	 * Parenthesized, so the operation keeps its grouping in the enclosing expression.
	 */
	public String toC() {
		return "("+arg1.toC()+" "+op+" "+arg2.toC()+")";
	}

}
