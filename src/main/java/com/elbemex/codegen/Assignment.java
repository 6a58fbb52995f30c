package com.elbemex.codegen;

import com.elbemex.GBlock;

public class Assignment extends GCodeNode {
	Variable var; GCodeNode left; GCodeNode right;
	/**
	 * The destination becomes the left side, or its next-step variable when it has one. The right
	 * side is filled in later through add.
	 */
	public Assignment(GBlock dest) { 
		super(dest); 
		left = dest.nextVar != null ? dest.nextVar : new NodeValueRef(dest);
		dest.createCodeExpr(this);
	}
	/**
	 * The source is referenced by its variable, or inlined when it has none.
	 */
	public Assignment(GBlock dest, GBlock source) {
		super(dest);
		left = dest.nextVar != null ? dest.nextVar : new NodeValueRef(dest);
		source.createValueNode(this);
	}
	public Assignment(Variable dest, GBlock source) {
		left = dest;
		right = new NodeValueRef(source);
	}
	/**
	 * This replaces the right side instead of appending a child, so only the last node added is
	 * emitted.
	 */
	public GCodeNode add(GCodeNode node) { right = node; return node; }
	public String toC() {
		return left.toC()+" = "+right.toC()+";";
	}
}
