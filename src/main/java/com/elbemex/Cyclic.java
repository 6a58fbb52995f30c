/*
 * Clock block that fires itself periodically: the first firing comes offset time units after
 * initSimu, then one every delay units, and each firing stores the current time as its value.
 */
package com.elbemex;

import com.elbemex.codegen.ComponentNode;
import com.elbemex.codegen.GCodeNode;

public class Cyclic extends GBlock {
	double delay = 0.1;
	double offset = 0;
	
	public Cyclic(double del){
		this.delay = del;
	}
	
	public Cyclic(double del, double off){
		this.delay = del;
		this.offset = off;
	}

	public Cyclic(String name, BlockGraph graph, double del, double off){
		super(name, graph);
		this.delay = del;
		this.offset = off;
	}

	void setDelay(double d) {
		delay = d;
	}
	void setOffset(double o) {
		offset = o;
	}
	
	public void initSimu(){
		sched.scheduleBlockDelay(this, this.offset);
	}

	/**
	 * Rescheduling from compute keeps the clock running; with delay 0.1 and offset 0.05 it fires
	 * at 0.05, 0.15, 0.25 and so on.
	 */
	public void compute(){
		this.value = time();
		sched.scheduleBlockDelay(this, this.delay);
	}

	@Override
	public void createCodeInstr(GCodeNode n) {
	}

	/**
	 * Only a clock with no controlling trig counts as master, and blocks driven by a master clock
	 * get no if-guard in generated code.
	 */
	@Override
	public boolean isMasterClock() {
		if (this.trig == null)
			return true;
		return false;
	}

	protected void createVar(ComponentNode node) {
	}
	
	public boolean inferType() {
		if (this.type != null)
			return false;
		this.type = ScalarType.Bool; 
		return true;
	}

	public String toString() {
		return super.toString()+"-T:"+this.delay+"/"+this.offset ;
	}
}
