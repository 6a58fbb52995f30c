/*
 * A clock that outputs the current time each time it fires, then schedules its next firing after a
 * random delay between minT and maxT.
 */
package com.elbemex;

public class MinMaxRndClock extends GBlock {	
	double minT = 0.1;
	double maxT = 0;
	

	public MinMaxRndClock(double min, double max) {
		minT=min;
		maxT=max;
	}


	public void initSimu() {
		sched.scheduleBlockDelay(this, nextDelay());
	}
	
	
	private double nextDelay() {
		return(Math.random() * (maxT-minT) + minT);
	}

	
	public void compute() {
		value = time();
		sched.scheduleBlockDelay(this, nextDelay());
	}
	
}
