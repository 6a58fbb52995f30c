/*
 * Picks between two inputs by a boolean condition in the middle position: in(1) chooses entry 0
 * when true and entry 2 when false. The generated _switch call puts the condition first, and the
 * type comes from the true branch, or else from the false one.
 */
package com.elbemex;

import com.elbemex.codegen.GCodeNode;

public class Switch extends NaryBlock {
	public Switch(Object bkTrue,Object cond,Object bkFalse) {
		super(bkTrue,cond,bkFalse);
	}
	public void compute() {
		boolean cond=in(1).booleanValue();
		value=inputs.get(cond?0:2).value();
	}
	public String getSymbol() { return "switch"; }
	@Override
	public void createCodeExpr(GCodeNode node) { 
		node.createFCallNode("_switch", in(1), in(0), in(2));
	}
	@Override
	public boolean inferType() {
		if (type!=null) return false;
		type = in(0).type;
		if (type!=null) return true;
		type = in(2).type;
		if (type!=null) return true;
		return false;
	}
	@Override
	public GType guessTypeOfInput(GObject bk) {
		if (bk==in(1)) return ScalarType.Bool;
		else return type;
	}
	
}
