/*
 * Scheduler event that differs from GEvent only by reporting itself as external.
 */
package com.elbemex;

public class ExternalEvent extends GEvent {

	public ExternalEvent(double t, GBlock act) {
		super(t,act);
	}
	
	boolean isExternal() {
		return true;
	}
}
