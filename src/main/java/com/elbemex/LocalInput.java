package com.elbemex;

import com.elbemex.codegen.GCodeNode;

/** local input : 
 * use to get an input in a controller graph whose value is get from outside :
 * in simulation mode : a waveform 
 * in synchronous predictor mode : read from tag dictionnary
 * in code generation mode : allocating memory to store it and an updating 
 * function callable from outside...
 * 
 */
public class LocalInput extends GBlock {
	public LocalInput(String name){
		super(name);
	}
	public LocalInput(String name,BlockGraph graph){
		super(name,graph);
	}
	@Override
	public String getSymbol() {
		return "in";
	}
	@Override
		public boolean needsTrig() {
			return true;
		} 
	@Override
	public void compute() {
		// Copies the value of the composite's input at this block's index.
		value=getActualInput().value;
	}
	private GBlock getActualInput() {
		// Returns null when this block is not among the composite's inputs (index -1).
		CompositeBlock comp=graph.composite;
		int ind=comp.getInputIndex(this);
		if(ind==-1) {
			return null;
		} else
		return comp.inputs.get(ind);
	}
	@Override
		public 	void createCodeExpr(GCodeNode node){
		getActualInput().createValueNode(node); 
	}
}
