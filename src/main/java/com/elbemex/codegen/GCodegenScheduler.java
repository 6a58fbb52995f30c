package com.elbemex.codegen;

import com.elbemex.BlockGraph;
import com.elbemex.GBlock;
import com.elbemex.GScheduler;
import com.elbemex.GSynchronousScheduler;

/** A Scheduler that compiles the Elbemex diagram into an abstract syntax tree
 from which C code is generated. */
public class GCodegenScheduler extends GSynchronousScheduler {

	public ComponentNode ast;
	public GCodegenScheduler(BlockGraph gr) {
		// Only a master graph becomes a full C file. Other graphs become nested braced blocks.
		if (gr.isMaster) ast = new ComponentNode(gr);
		else ast = new LocalComponentNode(gr);
	}
	
	public void compute(GBlock act) { act.createCode(ast); }
	
	public void trigger(GBlock bk) {
		pendingBlocks.add(bk);		
		// A non-causal block propagates as soon as it is triggered.
		if (!bk.isCausal()) bk.propagateForCodegen();
	}
	
	/**
	 * The time argument is ignored. One step builds the tree, and then the statics are hoisted.
	 */
	public GScheduler runTo(double t) {
		step();
		ast.rewrite();
		return this;
	}

	/**
	 * Each block that needs a commit computed its next value into its next-step variable. It
	 * becomes the block's value here, after every block of the step has read the previous one.
	 */
	@Override
	protected void commitStep() {
		for (GBlock bk : toBeCommitted)
			if (bk.nextVar != null) {
				Assignment commit = new Assignment(new Variable(bk), bk);
				commit.add(bk.nextVar);
				ast.add(commit);
			}
		toBeCommitted.clear();
	}

	public void propagate(GBlock bk) {
		bk.propagateForCodegen();
	}
	
	public String toC() { return ast.toC(); }
	
}
