/*
 * Multiplies its single input by parameter 0, both in simulation and as a generated "*" call.
 */
package com.elbemex;

import com.elbemex.codegen.GCodeNode;

/** gain */

public class Gain extends UnaryBlock {
	public Gain(){
	}
	public Gain(Object inp,Object k){
		super(inp);
		addParam(k);

	}
	public void compute(){
		// x.value must hold a Double, or a ClassCastException is thrown.
		value=(Double)x.value * parf(0);
	}
	@Override
	public String getSymbol() {
		return "gain";
		}
	@Override
	public 	void createCodeExpr(GCodeNode node) {
			node.createFCallNode("*",x,param(0));
	}
}
