/*
 * Emits a commented-out read call that takes the value's address.
 */
package com.elbemex.codegen;

public class NodeReadInput extends GCodeNode {
	public String toC() {
		String n = block.valname();
		return "//read"+n+"(&"+n+");";
	}

}
