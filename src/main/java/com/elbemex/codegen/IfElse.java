/*
 * Emits a C if statement: the first child is the condition, and each later child is a body
 * statement.
 */
package com.elbemex.codegen;

public class IfElse extends GCodeNode {
	GCodeNode cond;
	@Override
	public String toC() {
		String res = "";
		res += "if ("+children.get(0).toC()+"){";
		for(int i=1; i<children.size(); i++)
			res += "\n\t\t"+children.get(i).toC();
		res += "\n\t}";
		return res ;
	}
}
