/*
 * An output block that copies its single input into its value when triggered, and is always given
 * its own variable in generated code, assigned from the input's expression.
 */
package com.elbemex;

import com.elbemex.codegen.Assignment;
import com.elbemex.codegen.GCodeNode;

public class Output extends UnaryBlock {

	public Output(String name) {
		super(name, null);
	}
	public Output(String name, GBlock bk) {
		// The input is set directly after the parent constructor, which gets no graph.
		super(name, null);
		x = bk;
	}
	public Output(String name, BlockGraph graph) {
		super(name, graph);
	}

	
	public boolean needsTrig() {return true;}
	
	
	 public boolean isState() {return true;}
	 
	public void compute() {
		value = x.value;
	}
	public String getSymbol() {return "out";};

	public void findIfVarIsNeeded() {
		// an output always needs its own variable
		needsVariable = true;	
	}
	
	
	public void createCodeInstr(GCodeNode n) {
		n.add(new Assignment(this));		
	}

	public void createCodeExpr(GCodeNode node) {
		x.createValueNode(node);
	}

	
	
}
