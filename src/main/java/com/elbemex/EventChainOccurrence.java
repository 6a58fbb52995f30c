/*
 * Timestamps of one pass through an event chain, one per stage; the latency is the last date minus
 * the first.
 */
package com.elbemex;

public class EventChainOccurrence {
	int length;
	public double[] dates;
	
	public EventChainOccurrence(int l) {
		this.length = l;
		this.dates = new double[length];
	}
	
	public double chainLatency(){
		return dates[length-1]-dates[0];
	}
}
