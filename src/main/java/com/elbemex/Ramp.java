/*
 * Outputs a value that stays at x0 until the start time, then grows linearly with time.
 */
package com.elbemex;

public class Ramp extends GBlock {

	public Ramp(Object bk1, Object bk2, Object bk3) {
		addParam(bk1);
		addParam(bk2);
		addParam(bk3);
	}

	public boolean needsTrig() {return true;}

	public void compute() {
		double t = time();
		double slope = parf(0);
		double start = parf(1);
		double x0 = parf(2);
		// Slope 2, start 1, x0 5 at t=3 gives 5+(3-1)*2 = 9.
		value = (t < start) ? x0 : x0 + (t - start)* slope;
	}


}
