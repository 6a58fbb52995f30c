/*
 * Emits its text as a C block comment on a new line.
 */
package com.elbemex.codegen;

public class NodeComment extends GCodeNode {
	String comment;
	
	public NodeComment(String text) { comment = text; }

	public String toC() {
		return "\n"+"/* "+comment+" */";
	}
}
