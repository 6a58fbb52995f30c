package com.elbemex.modelica;

import com.elbemex.ScalarType;
import com.elbemex.UnaryBlock;
import com.elbemex.codegen.ComponentNode;
import com.elbemex.codegen.GCodeNode;
import com.elbemex.codegen.Variable;

/** Integrator, discretized using forward Euler.
 * Output y is used as state by the block.
 * y_start is available in the corresponding real parameter.
 */
public class ML_Integrator extends UnaryBlock {
	double dt = 0.1;
	double gain = 1.0;

	/**
	 * Next output computed by compute(). It is copied into value only by commitStep(), so other
	 * blocks read the previous output during a step.
	 */
	Object state = 0.0;	

	@Override
	public boolean isCausal() {
		return false;
	}
	
	@Override
	protected boolean needsCommit() {
		return true;
	}

	@Override
	protected void commitStep() {
		value = state;
		
		log("Commit = ");		
	}
	
	@Override
	public boolean needsTrig() {
		return true;
	}
	
	
	@Override
	public void initSimu() {
		gain = parf("k");
		if (param("dt") != null)
			dt = parf("dt");
		value = parf("y_start");
	}

	/** forward euler
	 * use two-state alternating integration 
	 */
	public void compute() {
		// Example: with output 1.0, input 2.0, dt 0.1 and gain 1.0, state becomes 1.2. The output
		// keeps 1.0 until the commit.
		state = ((Double)value) + ((Double)x.value) *dt* gain;
	}
	
	@Override
	public void findIfVarIsNeeded() {
		needsVariable = true;
		
	}
	
	@Override
	protected void createVar(ComponentNode node) {
		Variable v = new Variable(this,isState());
		v.init = param(2); // y_start
		node.addVar(v);		
	}

	

	public void createCodeExpr(GCodeNode node) {
		// y = x*gain*dt+y
		
		GCodeNode n = node.createFCallNode("+",this);
		n = n.createFCallNode("*",x);
		n = n.createFCallNode("*",param(0), param(3)); // k*dt
	}
	
	/** Double type */
	public  boolean inferType() {
		// Returns true only when the type was newly set here, and false if one was already
		// present.
		if (type!=null) {
			return false;
		}
		
		type = ScalarType.Double;
		return true;
	}

}
