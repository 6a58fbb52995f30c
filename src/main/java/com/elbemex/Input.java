/*
 * Graph input block that always needs a trigger, counts as state, and always gets a variable in
 * generated code. Its code is only that variable.
 */
package com.elbemex;

import com.elbemex.codegen.ComponentNode;

/** input block */

public class Input extends GBlock {
	public Input(String name){
		super(name);
	}
	public Input(String name,BlockGraph graph){
		super(name,graph);
	}
	@Override
	public boolean needsTrig() {
		return true; //default and simulation input => require a trigger 
	}
	@Override
	public boolean isState(){
		return true;
	}
	@Override
	public String getSymbol() {
		return "in";
	}
	@Override
	public void findIfVarIsNeeded() {
		needsVariable=true;
	}
	//cgen
		@Override
		public 	void createCode(ComponentNode node){
			createVar(node);
		}
}
