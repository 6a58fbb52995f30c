/*
 * Computes k1 * x + k2 * y on doubles and emits it for C as a + call node holding two * call
 * nodes.
 */
package com.elbemex.modelica;

import com.elbemex.BinaryBlock;
import com.elbemex.codegen.GCodeNode;

/** Add for modelica: y = k1*u1 + k2*u2
 */
public class ML_Add extends BinaryBlock {

	@Override
	public void compute() {
		value = parf("k1") * (Double)x.value + parf("k2") * (Double)y.value;
	}

	@Override
	public void createCodeExpr(GCodeNode node) {
		GCodeNode n = node.createFCallNode("+");
		n.createFCallNode("*", param("k1"), x);
		n.createFCallNode("*", param("k2"), y);
	}
}
