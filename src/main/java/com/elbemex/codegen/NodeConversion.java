package com.elbemex.codegen;

import com.elbemex.GBlock;
import com.elbemex.UnaryBlock;

public class NodeConversion extends GCodeNode {
	Variable var;
	/**
	 * Casts the UnaryBlock's input value to this block's type.
	 */
	public String toC() { return "("+((GBlock)block).type.toC()+")"+((UnaryBlock)block).x.valname(); }

}
