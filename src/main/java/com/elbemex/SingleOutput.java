/*
 * Selects one entry, by index, from a list-valued upstream block for value computation, type
 * inference and code generation alike; when that block is composite, typing and code come from its
 * local output at the same index.
 */
package com.elbemex;

import com.elbemex.codegen.GCodeNode;

import java.util.ArrayList;
import java.util.List;

public class SingleOutput extends UnaryBlock {

	public int index;

	public SingleOutput(GBlock inp, int indx, String n, BlockGraph graph) {
		super(n,graph);
		x=inp;
		index=indx;
	}
	public SingleOutput(GBlock inp, int indx) {
		x=inp;
		index=indx;
	}
	@Override
	public void compute() {
		@SuppressWarnings("unchecked")
		List<Object>v = (ArrayList<Object>) x.value;
		// Until the upstream list exists, nothing is selected and the previous value is kept.
		if (v==null) return;
		value = v.get(index);
	}
	@Override
	public boolean inferType() {
		if (type!=null) return false;
		GBlock outp=getLocalOutput();
		if (outp==null) return false;
		type = outp.type;
		if (type!=null) return true;
		return false;
	}
	private GBlock getLocalOutput() {
		if (!(x instanceof CompositeBlock)) return x;
		CompositeBlock cb = (CompositeBlock) x;
		return cb.getLocalOutput(index);
	}
	@Override
	public void createCodeExpr(GCodeNode node) {
		getLocalOutput().createValueNode(node);
	}
}
