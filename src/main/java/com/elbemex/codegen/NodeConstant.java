/*
 * Emits a constant as its value's toString text, so the value must be non-null.
 */
package com.elbemex.codegen;

import com.elbemex.GBlock;

public class NodeConstant extends GCodeNode {	
	Object value;
	public NodeConstant(Object val) { value = val; }
	public NodeConstant(GBlock act, Object val) { block = act; value = val; }
	public String toC() { return value.toString(); }
}
