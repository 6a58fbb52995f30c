/*
 * Computes the logical or of its two inputs, starting as a false Bool, and emits it for C as a ||
 * call node.
 */
package com.elbemex.modelica;

import com.elbemex.BinaryBlock;
import com.elbemex.ScalarType;
import com.elbemex.codegen.GCodeNode;

/** Or for modelica booleans
 */
public class ML_Or extends BinaryBlock {
	public ML_Or() {
		value = false;
		type = ScalarType.Bool;
	}

	@Override
	public void compute() {
		value = x.booleanValue() || y.booleanValue();
	}

	@Override
	public void createCodeExpr(GCodeNode node) {
		node.createFCallNode("||", x, y);
	}
}
