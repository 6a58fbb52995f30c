/*
 * Shared scalar types compared by identity; toC maps boolean and integer to C int, double to
 * double, and any other type to its toString.
 */
package com.elbemex;

public class ScalarType extends GType {

	public ScalarType(String n) { name = n;	}

	public static ScalarType Bool = new ScalarType("boolean");
	public static ScalarType Int = new ScalarType("integer");
	public static ScalarType Double = new ScalarType("double");

	
	public String toC() {
		if (this == Bool) return "int";
		if (this == Int) return "int";
		if (this == Double) return "double";
		
		return toString();
	}

	
	
}
