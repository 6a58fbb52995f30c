package com.elbemex;

import com.elbemex.codegen.GCodeNode;
import com.elbemex.codegen.NodeConversion;

public class Conversion extends UnaryBlock {

	@Override
	public void compute() {
		// casts the input to this block's type, as the generated C does
		if (type == ScalarType.Int)
			value = ((Number)x.value).intValue();
		else if (type == ScalarType.Double)
			value = ((Number)x.value).doubleValue();
		else
			value = x.value;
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
		x.createValueNode(node.add(new NodeConversion().block(this)));
	}

}
