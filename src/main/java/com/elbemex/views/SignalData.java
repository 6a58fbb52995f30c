/*
 * One sample, an x with its y values; ordering, equality and hash use only x, so samples with
 * equal x match whatever their y.
 */
package com.elbemex.views;

import java.util.Arrays;

public class SignalData implements Comparable<SignalData> {
	private Double datax;
	private double[] datay;
	
	public Double getDatax() {
		return datax;
	}

	public double[] getDatay() {
		return datay;
	}

	public SignalData(Double x, double[] y){
		datax=x;
		datay=y;
	}

	@Override
	public int compareTo(SignalData o) {
		// Only the sign of the difference is kept: 1.5 against 2.0 gives -0.5, returning -1.
		double  d=datax-o.datax;
		return d<0?-1:(d==0?0:1);
	}
	

 @Override
	public boolean equals(Object obj) {
		if(obj instanceof SignalData){
			SignalData data=(SignalData) obj;
			
			// Double.compare keeps this consistent with the Double hash below.
			return Double.compare(data.datax,datax)==0?true:false;
			
		}
		return super.equals(obj);
	}
	 @Override
	public int hashCode() {
		return datax.hashCode();
	}

	 @Override
	public String toString() {
		return new StringBuilder().append("time ").append(datax).append(" Values ").append(Arrays.toString(datay)).toString();
	}

	
}
