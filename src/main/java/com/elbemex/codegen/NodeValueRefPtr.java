package com.elbemex.codegen;

import com.elbemex.GBlock;

/** Pointer to the value of a block */
public class NodeValueRefPtr extends GCodeNode {
	public NodeValueRefPtr(GBlock act) { block = act; }		
	/**
	 * Emits the address-of form of the block's value variable.
	 */
	public String toC() { return "&"+block.valname(); }
}
