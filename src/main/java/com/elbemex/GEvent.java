/*
 * Represents one scheduled block activation at resumptionTime. Events are ordered by time and then
 * by evtId, so a TreeSet keeps distinct events that share a time. suspend takes the event out of
 * the scheduler's pending set, and resume puts it back shifted by the time spent suspended.
 */
package com.elbemex;

public class GEvent implements Comparable<GEvent> {
	enum EventType {Start,Resume,End};
	double resumptionTime;
	GBlock block;
	double suspensionDate;

	EventType etype;
	long evtId;
	public GEvent(double t,GBlock act){
		resumptionTime=t;
		block=act;
		etype=EventType.Start;
	}
	public GEvent(double t,GBlock act,EventType typ,long id){
		resumptionTime=t;
		block=act;
		etype=typ;
		evtId=id;
	}
	public String toString(){
		return "Event at: "+resumptionTime+"- Block: "+block;
	}
	/**
	 * Two events with equal time and equal evtId compare as equal, so a TreeSet keeps only one of
	 * them.
	 */
	public int compareTo(GEvent evt){
		int res=0;
		if(resumptionTime==evt.resumptionTime){
			if (evtId==evt.evtId)
				res=0;
			else res=(evtId<evt.evtId)?-1:1;
		}else res=(resumptionTime<evt.resumptionTime)?-1:1;
		return res;
	}
	public void suspend(GScheduler sched){
		sched.pendingEvents.remove(this);
		suspensionDate=sched.time();
		etype=EventType.Resume;
	}
	public boolean resume(GScheduler sched){
		if(etype!=EventType.Resume) return false;
		// For example, an event due at 5.0 that is suspended at 2.0 and resumed at 4.0 becomes due
		// at 7.0. Resume works only after suspend and marks the event as an End event.
		resumptionTime += sched.time()-suspensionDate;
		etype=EventType.End;
		sched.pendingEvents.add(this);
		return true;
	}
	boolean isExternal(){
		return false;
	}
	public boolean equals(Object obj){
		if (obj instanceof GEvent){
			GEvent evt=(GEvent)obj;
			return ((block==evt.block) && 
			        (resumptionTime ==evt.resumptionTime) &&
			        (suspensionDate ==evt.suspensionDate) &&
			        (etype          ==evt.etype)
			        );
			
		}
		return false;
	}

}
