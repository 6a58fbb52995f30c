package com.elbemex;

import com.elbemex.codegen.GCodeNode;
import com.elbemex.codegen.NodeConversion;

public class Conversion extends UnaryBlock {

	@Override
	public void compute() {
		super.compute();
	}

	/**
	 * Always reports no change and leaves the type as it is.
	 */
	@Override
	public boolean inferType() {
		return false;
	}
	
	@Override
	public void createCodeExpr(GCodeNode node) {
		node.add(new NodeConversion().block(this));
	}

}
