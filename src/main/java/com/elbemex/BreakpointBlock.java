/*
 * Pauses the scheduler after every committed step.
 */
package com.elbemex;

public class BreakpointBlock extends UnaryBlock {
	
 
	@Override
	protected void commitStep(){
		super.commitStep();
		sched.pause();
	}

	@Override
	protected boolean needsCommit(){ return true;}	

}
