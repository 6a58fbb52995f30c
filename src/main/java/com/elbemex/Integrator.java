/*
 * Integrates its input step by step. compute derives the next state from the current value, and
 * that state becomes value only when the scheduler commits the step. The parameters dt, gain and
 * init are read at initSimu. Generated code adds value to input times dt times gain, with the
 * variable initialized from init.
 */
package com.elbemex;

import com.elbemex.codegen.ComponentNode;
import com.elbemex.codegen.GCodeNode;
import com.elbemex.codegen.Variable;

/** integrator */

public class Integrator extends UnaryBlock {
	double dt=0.1;
	double gain=1.0;
	Object state;
	public Integrator(){
	}
	public Integrator(Object inp,Object dt,Object init,Object gain){
		super(inp);
		addParam("dt",dt);
		addParam("init",init);
		addParam("gain",gain);
	}
	
	@Override
	public boolean isCausal(){
		// As a non-causal block, the scheduler does not propagate it immediately after execution.
		return false;
	}
	//cgen i
	protected boolean needsCommit(){
		return true;
	}
	//cgen o
	protected void commitStep(){
		value=state; 
		log("Commit = ");
	}
	
	@Override
		public boolean needsTrig() {
			return true;
		} 
	@Override
	public void initSimu(){
		dt=parf("dt");
		gain=parf("gain");
		value=parf("init");
	}
	@Override
	public void compute(){
		// For example, value 1.0, input 2.0, dt 0.1 and gain 1.0 give a state of 1.2.
		state=(Double)value+(Double)x.value*dt*gain;
	}
	@Override
	@SuppressWarnings("exports")
	public void findIfVarIsNeeded() {
		needsVariable=true;
	}
	//cgen
	@Override
	protected void createVar(ComponentNode node) {
		Variable v = new Variable(this,isState());
		v.init=param("init");
		node.addVar(v);
	}
	@Override
	public void createCodeExpr(GCodeNode node) {
		GCodeNode n= node.createFCallNode("+",this);
			n=n.createFCallNode("*",x);
			n=n.createFCallNode("*",param("dt"),param("gain"));
	}
	@Override
	public boolean inferType() {
		// The type is set to Double only once; a later call reports no change.
		if(type!=null) return false;
		type=ScalarType.Double;
		return true;
	}
}
