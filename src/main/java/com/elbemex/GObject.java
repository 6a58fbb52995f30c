/*
 * Base simulation object carrying a mutable name, empty by default.
 */
package com.elbemex;

/**
 * named simulation object
 * 
 */
public class GObject {
	public String name="";
	protected String id;
	public String getName() {
		return name;
	}

	public GObject setName(String n) {
		this.name=n;
		return this;
	}

}
