/*
 * Counts its firings and hands each new count alternately to its first and second dependent,
 * setting their value directly.
 */
package com.elbemex;

public class FlipFlop extends GBlock {
	
	boolean flip;

	public void initSimu(){
		this.value = 0;
		flip = false;
	}
	public void compute(){
		flip = !flip;
		value = (Integer)value +1;
	}
	/**
	 * First firing sends count 1 to dependent 0, the second sends count 2 to dependent 1, so two
	 * dependents are needed.
	 */
	public void propagate(){
		if (flip)
			propagate(0, value);
		else
			propagate(1, value);
	}
}
