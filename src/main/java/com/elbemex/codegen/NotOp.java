package com.elbemex.codegen;

/** C negation of a node */
public class NotOp extends GCodeNode {
	GCodeNode arg;
	public NotOp(GCodeNode a) { arg = a; }
	public String toC() {
		return "!"+arg.toC();
	}
}
