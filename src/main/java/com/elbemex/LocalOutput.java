/*
 * Output of an embedded graph. It copies its source block x's value when triggered and, in
 * generated code, emits x's value node.
 */
package com.elbemex;

import com.elbemex.codegen.GCodeNode;

/** local output : used in embedded graph */
public class LocalOutput extends UnaryBlock {
	public LocalOutput(String name){
		super(name, null);
	}
	public LocalOutput(String name,GBlock bk){
		// The graph is null here, and the source block is assigned directly instead of through the
		// constructor.
		super(name, null);
		x=bk;
	}
	public LocalOutput(String name,BlockGraph graph){
		super(name,graph);
	}
	@Override
	public String getSymbol() {
		return "out";
	}
	@Override
	public boolean needsTrig() {
		return true;
	}
	@Override
	public boolean isState(){
		return true;
	}
	@Override
	public void compute() {
		// x must be set, or a NullPointerException is thrown.
		value=x.value;
	}
	//cgen
	@Override
	@SuppressWarnings("exports")
	public void findIfVarIsNeeded() {
		needsVariable=true;
	}
	//cgen
	@Override
	public 	void createCodeExpr(GCodeNode node) { 
			x.createValueNode(node); 
	}
}
