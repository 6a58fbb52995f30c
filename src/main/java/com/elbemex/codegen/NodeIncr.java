/*
 * Emits a C increment statement of the block's value name.
 */
package com.elbemex.codegen;

public class NodeIncr extends GCodeNode {
	Variable var;
	public String toC() { return block.valname()+"++;"; }

}
