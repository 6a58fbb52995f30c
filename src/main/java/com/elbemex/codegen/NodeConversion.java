package com.elbemex.codegen;

public class NodeConversion extends GCodeNode {
	Variable var;
	/**
	 * Casts the input's value node, its only child, to this block's type.
	 */
	public String toC() { return "("+block.type.toC()+")"+children.get(0).toC(); }

}
