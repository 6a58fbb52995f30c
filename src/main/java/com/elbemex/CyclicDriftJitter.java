/*
 * Clock whose period is shortened by drift and shifted by a fresh random jitter at each firing.
 */
package com.elbemex;

public class CyclicDriftJitter extends Cyclic {
	double drift = 0;
	double jitter = 0;

	public CyclicDriftJitter(String name, BlockGraph graph, double per, double offs, double drif, double jitt) {
		super(name, graph, per, offs);
		this.drift = drif;
		this.jitter = jitt;
	}

	/**
	 * Passes an empty name and no graph, so the block joins no graph.
	 */
	public CyclicDriftJitter(double per, double offs, double drif, double jitt) {
		super("", null, per, offs);
		this.drift = drif;
		this.jitter = jitt;
	}

	public void compute(){
		this.value = time();
		// Jitter is uniform in [-jitter, jitter); with delay 0.1, drift 0.02 and jitter 0.005 the
		// next firing comes between 0.093 and 0.103 later.
		double jit = (Math.random()*2-1) * this.jitter;
		double actualDelay = this.delay * (1-this.drift) + jit;
		sched.scheduleBlockDelay(this, actualDelay);
	}
}
