package com.elbemex;

import com.elbemex.codegen.Assignment;
import com.elbemex.codegen.GCodeNode;

/** unit delay: the output is the value the input had at the previous computation */

public class Pre extends UnaryBlock {
	Object state;
	public Pre(){
	}
	public Pre(Object inp,Object init){
		super(inp);
		addParam(init);
	}

	@Override
	public String getSymbol() {
		return "pre";
	}
	@Override
	public boolean isCausal(){
		return false;
	}
	@Override
	protected boolean needsCommit(){
		return true;
	}
	@Override
	protected void commitStep(){
		// Readers within the step have seen the previous input.
		value=state;
		log("Commit = ");
	}
	@Override
	public void initSimu(){
		value=param(0).value;
	}
	@Override
	public void compute(){
		state=x.value;
	}
	@Override
	public void findIfVarIsNeeded() {
		needsVariable=true;
	}
	//cgen
	@Override
	public void createCodeInstr(GCodeNode n) {
		n.add(new Assignment(this, x));
	}
}
