/*
 * Constant block: its value comes from the first parameter when init has not set one, and code
 * generation writes it as a literal.
 */
package com.elbemex;

import com.elbemex.codegen.GCodeNode;
import com.elbemex.codegen.NodeConstant;

public class GConstant extends GBlock {
	public GConstant(){
		System.out.println("GConstant !!");
	}
	public void initSimu() {
		if (this.value == null)
			this.value = param(0).value;
	}
	

	public void createCodeExpr(GCodeNode node){
		node.add(new NodeConstant(this,value));
	}

	/**
	 * The value's text serves as its name in generated code.
	 */
	public String valname() {
		return value.toString();
	}

	/**
	 * The type follows the Java class of the value; any other class leaves it unknown and returns
	 * false.
	 */
	public boolean inferType() {
		if (type != null)
			return false;
		
		if (value instanceof Boolean)
			type = ScalarType.Bool;
		if (value instanceof Double)
			type = ScalarType.Double;
		if (value instanceof Integer)
			type = ScalarType.Int;
		
		if (type != null)
			return true;
		return false;
	}
}
