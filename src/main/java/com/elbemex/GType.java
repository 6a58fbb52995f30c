/*
 * Named type whose text and C forms are both its name.
 */
package com.elbemex;

public class GType {
	String name="sometype";
	public String toString(){
		return name;
	}
	public String toC(){
		return toString();
	}

}
