package com.elbemex.codegen;

import com.elbemex.GBlock;

/** Reference to the value of a block */
public class NodeValueRef extends GCodeNode {
	public NodeValueRef(GBlock act) { block = act; }		
	@Override
	public String toC() {
		// Emits the block's value variable name, so it can serve as either side of an assignment.
		return block.valname();
	}
}
