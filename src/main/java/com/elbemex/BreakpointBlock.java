package com.elbemex;

/**
 * Pauses the scheduler after each commit. needsCommit is always true.
 */
public class BreakpointBlock extends UnaryBlock {
	
 
	@Override
	void commitStep(){
		super.commitStep();
		sched.pause();
	}

	@Override
	boolean needsCommit(){ return true;}	

}
