/*
 * Emits a commented-out write call that passes the block's value.
 */
package com.elbemex.codegen;

public class NodeWriteOutput extends GCodeNode {
	public String toC() {
		return "//write"+block.valname()+"("+block.valname()+");";
	}
}
