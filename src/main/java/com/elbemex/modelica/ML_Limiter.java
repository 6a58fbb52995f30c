/*
 * Clamps the input between a lower and an upper limit, both when simulating and in generated code,
 * where the clamp becomes nested switches.
 */
package com.elbemex.modelica;

import com.elbemex.UnaryBlock;
import com.elbemex.codegen.GCodeNode;
import com.elbemex.codegen.NodeValueRef;

/** Limiter 
 * parameters are upperLimit and lowerLimit
 */
public class ML_Limiter extends UnaryBlock {

	@Override
	public void compute() {
		// Parameter 1 is the lower limit and parameter 0 the upper; with limits 0 and 10, input 12
		// gives 10 and -3 gives 0.
		double min = parf(1);
		double max = parf(0);
		
		double v = (Double)x.value;
		
		value = v<min ? min
				: v>max ? max : v;
	}
	
	@Override
	public void findIfVarIsNeeded() {
		super.findIfVarIsNeeded();
		// Generated code reads x up to three times, so x must be held in a variable.
		x.needsVariable = true;
	}


	@Override
	public void createCodeExpr(GCodeNode node) {
		// The outer switch yields the lower limit when x is below it; otherwise the inner switch
		// yields the upper limit or x itself.
		GCodeNode n = node.createFCallNode("_switch");
		n.createFCallNode("<", x, param(1));
		n.add(new NodeValueRef(param(1)));
		
		n = n.createFCallNode("_switch");
		n.createFCallNode(">", x, param(0));
		n.add(new NodeValueRef(param(0)));
		n.add(new NodeValueRef(x));	
	}
}
