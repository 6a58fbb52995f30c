/*
 * Forwards the value of whichever input triggers it, and takes its type from the first input that
 * already has one.
 */
package com.elbemex;

public class Merge extends NaryBlock {
	
	public void triggerFrom(GBlock bk) {
		value = bk.value;
		super.triggerFrom(bk);		
	}

	public boolean inferType() {
		if (type != null) return false;
		for(GBlock b : inputs) {
			if (b.type != null) {
				type = b.type;		
				return true;
			}
		}
		return false;
	}
	
	
}
