package com.elbemex;

// class that holds a Resource hold need for a block
// often a block holds on the resource during the full operation/computation
// but it is a "choice" of design to be able to have multiple resources
// acquisition 

public class ResourceNeed extends GObject implements Comparable<Object>{
	
	GBlock block;
	GResource resource;
	int nbTokens = 1;
	double duration;
	
	int priority = 0;
	
	boolean autorelease = true;
	
	GEvent pendingEvent; // used if the resource need is suspended by another task.

	
	public ResourceNeed(GResource res, double dur) {
		resource = res;
		duration = dur;
	}
	
	public ResourceNeed(GResource res, double dur, int prio) {
		resource = res;
		duration = dur;
		priority = prio;
	}
	
	boolean acquireResource() {
		return resource.acquireBy(this);
	}
	
	boolean releaseResource() {
		return resource.releaseBy(this);
	}

	boolean autoReleaseResource() {
		if (autorelease) {
			return resource.releaseBy(this);
		} else {
			return false;
		}
	}
	
	
	void suspend() {
		resource.enqueue(this);
		// Queues this need on the resource, then suspends its event; pendingEvent and block must
		// be set.
		pendingEvent.suspend(block.sched());
	}
	
	boolean resume() {
		// Nothing to resume unless an event was suspended.
		if (pendingEvent == null || pendingEvent.etype != GEvent.EventType.Resume) return false;
		// resource has been given by another task...
		resource.acquireTokens(this);
		resource.owner = this;
		// Tokens are taken before the event resumes, so the block runs holding them.
		return (pendingEvent.resume(block.sched()));
	}

	/**
	 * Orders by priority alone, lower first; o must be a ResourceNeed or the cast fails.
	 */
	public int compareTo(Object o) {
		if (priority == ((ResourceNeed)o).priority ) return 0;
		return priority < ((ResourceNeed)o).priority ? -1 : 1;
	}
	
	
	public String toString() {
		StringBuilder s = new StringBuilder("ResourceNeed(");
		s.append(block).append("/").append(resource).append(")");
		return s.toString();
	}
}
