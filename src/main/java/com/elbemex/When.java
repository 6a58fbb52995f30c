/*
 * Passes x's value on and propagates it only while y holds Boolean true; otherwise the old value
 * stays.
 */
package com.elbemex;

public class When extends BinaryBlock {
	
	boolean getCond() { return (Boolean)y.value; }

	@Override
	public void compute() { 
		if (getCond()) value=x.value;
	}
	@Override
	public void propagate() {
		if (getCond()) super.propagate();
	}
	
}
