/*
 * Running minimum, mean and maximum of chain latencies, keeping the occurrences that gave the best
 * and the worst case.
 */
package com.elbemex;

import java.io.PrintWriter;

public class EventChainStats {
	public EventChainOccurrence worstCase;
	public EventChainOccurrence bestCase;
	int count = 0;
	double minAge = 0;
	public double avgAge = 0;
	double maxAge = 0;

	public void chainCompletion(EventChainOccurrence chain){
		double age = chain.chainLatency();
		double max = Math.max(this.maxAge, age);
		// A later chain replaces worstCase only when it is strictly longer, so ties keep the
		// earlier one.
		if (count==0 || this.maxAge < max){
			this.worstCase = chain;
		}
		this.maxAge = max;
		if (count==0){
			this.minAge = age;
			this.bestCase = chain;
		} else {
			double min = Math.min(this.minAge, age);
			if (this.minAge > min){
				this.bestCase = chain;
			}
			this.minAge = min;
		}
		// Running mean: after latencies 2 and 4 the average goes from 2 to (2*1+4)/2 = 3.
		this.avgAge = (this.avgAge * this.count + age) / (this.count+1);
		count++;
	}
	/**
	 * Reads bestCase and worstCase, so it needs at least one completed chain; it prints one
	 * semicolon-separated line.
	 */
	void printStatsOn(PrintWriter ws, EventChainBlock1 ec) {
		String result = "best";
		for (double d : bestCase.dates)
			result += ";" + d;
		result += ";worst";
		for (double d : worstCase.dates)
			result += ";" + d;
		ws.printf("\n%s;%f;%f;%f;%d;%s", ec.name, minAge, avgAge, maxAge, count, result);
	}
}
