/*
 * Manages a resource that hands out tokens, with value holding the Integer count still available.
 * acquireBy grants tokens when enough remain. Otherwise it may preempt the current owner under
 * FixedPriority, or it queues the request. releaseBy returns tokens and wakes the first queued
 * request.
 */
package com.elbemex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * block used to manage resources
 */

public class GResource extends GBlock {

	public static enum ResPolicy{FIFO,RoundRobin, EDF,FixedPriority,LeastLaxityFirst,TimeTableDriven} ;
	public ResPolicy policy=ResPolicy.FIFO;
	List<ResourceNeed> pendingBlocks;
	ResourceNeed owner;
	public GResource(){
		value=1;
	}
	public GResource(int nbToks){
		value=nbToks;
	}
	public GResource(String n,BlockGraph graph,int nbToks,ResPolicy pol){
		super(n,graph);
		value=nbToks;
		policy=pol;
	}
	boolean acquireBy(ResourceNeed resn){
		// For example, with value 3, a need of 2 leaves value 1 and becomes owner. A second need
		// of 2 then either preempts or is queued.
		if(resn.nbTokens<=(Integer)value) {
			acquireTokens(resn);
			owner=resn;
			return true;
		} else {
			if (preempt(resn)){
				// After a preemption the owner's tokens are back in value, so this second try is
				// granted.
				return acquireBy(resn);	
			}
			enqueue(resn);
			return false;
		}
	}
	boolean releaseBy(ResourceNeed resn){
		releaseTokens(resn);
		if(owner==resn) owner=null;
		ResourceNeed deq=dequeue();
		if(deq!=null){
			// A queued request that cannot be resumed has its block rescheduled instead.
			if(!deq.resume()){
				deq.block.reschedule();
			}
		}
		return true;
	}
	void acquireTokens(ResourceNeed resn){
		value=(Integer)value-resn.nbTokens;
		log("AcquireResTokens:",resn);
	}
	void releaseTokens(ResourceNeed resn){
		value=(Integer)value+resn.nbTokens;
		log("ReleaseResTokens:",resn);
	}
	
	@SuppressWarnings("serial")
	void enqueue(ResourceNeed resn){
		createQueue();
		pendingBlocks.add(resn);
	}
	ResourceNeed dequeue(){
		if(pendingBlocks==null || pendingBlocks.size()==0) return null;
		return pendingBlocks.remove(0);
	}

	/**
	 * A list is created only for FIFO and FixedPriority. The FixedPriority list re-sorts itself by
	 * ResourceNeed's natural order after each add, so dequeue takes the smallest request.
	 */
	void createQueue() {
		if(pendingBlocks!=null) return;
		if(policy==ResPolicy.FIFO)
			pendingBlocks=new ArrayList<ResourceNeed>();
		if(policy==ResPolicy.FixedPriority) {
			pendingBlocks=new ArrayList<ResourceNeed>(){
				@Override
				public boolean add(ResourceNeed resn){
					super.add(resn);
					Collections.sort(this);
					return true;
				}
			};
		}
	}
	boolean preempt(ResourceNeed resn) {
		if(policy==ResPolicy.FixedPriority){
			// A lower priority value wins, when the owner's tokens are enough. The owner loses its
			// tokens and is suspended.
			if(owner!=null && resn.priority<owner.priority && resn.nbTokens<=(Integer)value+owner.nbTokens) {
				releaseTokens(owner);
				owner.suspend();
				return true;
			} else return false;
		} else return false;
	}
	protected void log(String s, ResourceNeed resn) {
		resn.block.sched().log(s,resn);
		
	}
	public String toString(){
		return "Resource:("+value+")"+name;
	}
}
