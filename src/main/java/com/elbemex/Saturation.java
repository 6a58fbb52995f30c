package com.elbemex;

import com.elbemex.codegen.GCodeNode;
import com.elbemex.codegen.NodeValueRef;

public class Saturation extends UnaryBlock {

	public Saturation() {
	}

	public Saturation(Object inp, Object min, Object max) {
		super(inp);
		addParam(min);	
		addParam(max);

	}
	
	public void compute() {
		double min = parf(0);
		double max = parf(1);
		// The input value must be a Double or the cast fails.
		double v = ((Double) x.value);
		// Clamps into [min, max]: min 0, max 10 map -3 to 0 and 12 to 10.
		value = (v < min) ? min : ((v > max) ? max : v);   
	}
	
	
	public void findIfVarIsNeeded() {
		super.findIfVarIsNeeded();
		x.needsVariable = true;	
	}

	
	public void createCodeExpr(GCodeNode node) {
		// we need some "trick". x is evaluated multiple times. 
		// so we need a variable which hold the x value. This is forced with "needsVariable"
		// then use standard switch function to reproduce the max/min
		
		GCodeNode n;
		n = node.createFCallNode("_switch");
		n.createFCallNode("<", x, param(0));
		n.add(new NodeValueRef(param(0)));

		// The max test is nested in the else branch of the min test.
		n = n.createFCallNode("_switch");
		n.createFCallNode(">", x, param(1));
		n.add(new NodeValueRef(param(1)));
		n.add(new NodeValueRef(x));
		
	}

	
	
	
}
