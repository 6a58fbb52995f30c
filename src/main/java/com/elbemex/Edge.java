/*
 * Rising-edge detector: the value is true only on a step where the input is true and was false on
 * the previous step, and only then are dependents triggered.
 */
package com.elbemex;

import com.elbemex.codegen.Assignment;
import com.elbemex.codegen.BinaryOp;
import com.elbemex.codegen.ComponentNode;
import com.elbemex.codegen.GCodeNode;
import com.elbemex.codegen.NodeValueRef;
import com.elbemex.codegen.NotOp;
import com.elbemex.codegen.Variable;

public class Edge extends UnaryBlock {
	Object state;
	Variable stateVar;
	
	boolean getCond(){
		// rising edge
		 if ((Boolean)value && ! ((Boolean)state))
			 return true;
		 return false;
	}
	
	/**
	 * The previous value is saved before the input is read, so getCond can compare the two.
	 */
	public void compute(){
		state = value;
		value = x.booleanValue();
	}
	
	public void initSimu(){
		value = false;
	}
	
	public void propagate(){
		if (getCond())
			super.propagate();
	}

	@Override
	public void findIfVarIsNeeded() {
		this.needsVariable = true;
	}
	
	/**
	 * Always two variables: the edge value and a state variable, suffixed _s, that holds the input
	 * from the previous step.
	 */
	protected void createVar(ComponentNode node) {
		node.addVar(new Variable(this));
		node.addVar(this.stateVar = new Variable(this, true, valname()+"_s"));
	};
	
	@Override
	public void createCodeInstr(GCodeNode n) {
		// Emits value = x && !state, then state = x; the order matters, because the state must
		// still hold the previous input while the edge is computed.
		Assignment assign = new Assignment(this);
		assign.add(
				new BinaryOp( new NodeValueRef(x), new NotOp(stateVar), "&&"));
		n.add(assign);
		Assignment save = new Assignment(stateVar, x);
		n.add(save);
	}	

	@Override
	public boolean inferType() {
		if (this.type != null)
			return false;
		this.type = ScalarType.Bool; 
		return true;
	}
}
