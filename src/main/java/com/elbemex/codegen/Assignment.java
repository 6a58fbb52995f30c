package com.elbemex.codegen;

import com.elbemex.GBlock;

public class Assignment extends GCodeNode {
	Variable var; GCodeNode left; GCodeNode right;
	/**
	 * The destination's target becomes the left side. The right side is filled in later through
	 * add.
	 */
	public Assignment(GBlock dest) { 
		super(dest); 
		left = target(dest);
		dest.createCodeExpr(this);
	}
	/**
	 * The source is referenced by its variable, or inlined when it has none.
	 */
	public Assignment(GBlock dest, GBlock source) {
		super(dest);
		left = target(dest);
		source.createValueNode(this);
	}
	/**
	 * A block's own value, or its next-step variable when it has one.
	 */
	private static GCodeNode target(GBlock dest) {
		return dest.nextVar != null ? dest.nextVar : new NodeValueRef(dest);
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
