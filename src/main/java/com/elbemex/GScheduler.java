/*
 * Runs a discrete-event simulation over a BlockGraph. Events sit in a time-ordered set. initSimu
 * creates that set and the commit list and must run before any step. execStep removes the earliest
 * event, moves time to it and executes its block. A block's execution may compute, queue a commit,
 * propagate, or schedule an End event after its resource duration. Commits are applied after the
 * block work of each step.
 */
package com.elbemex;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class GScheduler {
	/**
	 * Event ids start at -1 and increase with each scheduled event, which breaks ties between
	 * equal times in scheduling order. terminate resets the counter.
	 */
	protected long evtCount=-1;
	protected BlockGraph graph;
	double time=0;
	int stepCount;
	int debugLevel=0;
	boolean paused=false;
	boolean realTime=false;
	long startDateMs;
	protected ArrayList<GBlock> toBeCommitted;
	SortedSet<GEvent> pendingEvents;
	GEvent currentEvent;

	List<GBlock> blocks(){
		return graph.blocks;
	}

	GBlock getBlockNamed(String name){
		for (GBlock bk:blocks())
			if(bk.getName().equals(name))
				return bk;
		return null;
	}

	public int stepCount(){
		return stepCount;
	}
	public double time(){
		return time;
	};

	void setRealTime(boolean rt){
		this.realTime=rt;
	}

	public void setBlocks() {
		connectAll();
	}

	public void connectAll(){		
		graph.connectAll();
		for (GBlock bk:blocks()) bk.sched=this;		
	}

	/**
	 * The passes repeat until no block reports a change. Because of the short-circuit ||, once one
	 * block changes, the rest of that pass are not called.
	 */
	void sortBlocks(){
		for (GBlock bk:blocks())
			bk.causalLevel=0;
		boolean change=true;
		while(change){
			change=false;
			for (GBlock bk:blocks())
				change=change||bk.propagateCausality();
		}
	}
	/**
	 * Blocks that need a commit apply it only after the step's block executions, and the list is
	 * emptied for the next step.
	 */
	protected void commitStep(){
		for (GBlock bk:toBeCommitted)
			bk.commitStep();
		toBeCommitted.clear();
	}

	public void compute(GBlock bk){
		bk.compute();
		log("Exec : ",bk);
	}
	void destroyEvents(List<GEvent> timeoutEvents) {

	}


	/**
	 * sched is assigned to every block before any block's initSimu runs. In real-time mode the
	 * wall-clock start is taken last.
	 */
	GScheduler initSimu(){
		time=0;	stepCount=0;
		toBeCommitted=new ArrayList<GBlock>();
		for (GBlock bk:blocks())
			bk.sched=this;
		pendingEvents=new TreeSet<GEvent>();
		for (GBlock bk:blocks())
			bk.initSimu();
		if(realTime) startDateMs=System.currentTimeMillis();
		return this;
	}

	GScheduler debugTo(double t){
		debugLevel=1;
		return runTo(t);
	}
	/**
	 * An event due later than t is left pending, and so is any event once the queue is empty or
	 * pause() is called. For example, with events at 1 and 3, runTo(2) executes only the first and
	 * leaves time at 1.
	 */
	public GScheduler runTo(double t){ // jusqu'au temps t maximum
		paused=false;
		// an event later than t is left pending
		while (!paused&&!pendingEvents.isEmpty()&&pendingEvents.first().resumptionTime<=t&&execStep());
		return this;
	}

	public GEvent scheduleBlockAt(GBlock bk,double eventTime) {
		// scheduleBlockAt takes an absolute time; the delay variants add their delay to the
		// current time.
		GEvent evt=new GEvent(eventTime,bk,GEvent.EventType.Start,evtCount++);
		pendingEvents.add(evt);
		return  evt;
	}
	public GEvent scheduleBlockDelay(GBlock bk,double delay) {
		GEvent evt=new GEvent(time+delay,bk,GEvent.EventType.Start,evtCount++);
		pendingEvents.add(evt);
		return  evt;
	}
	public GEvent scheduleBlockDelay(GBlock bk,double delay,GEvent.EventType typ) {
		GEvent evt=new GEvent(time+delay,bk,typ,evtCount++);
		pendingEvents.add(evt);
		return evt;
	}

	void terminate(){
		pause();
		for (GBlock bk:blocks())
			bk.terminate();
		evtCount=-1;
	}
	
	void executePendingBlocks() {
	}
	public void trigger(GBlock bk) {
		execBlock(bk,GEvent.EventType.Start);
	}

	public boolean step() {
		return execStep();
	}

	boolean execStep(){
		// stepCount rises even when no event is left to execute.
		stepCount++;
		currentEvent=getNextEvent();
		if(currentEvent==null) return false;
		time=currentEvent.resumptionTime;
		execBlock(currentEvent.block,currentEvent.etype);
		executePendingBlocks();
		commitStep();
		return true;
	}

	void execBlock(GBlock bk,GEvent.EventType etype) {
		// An End event skips computing and only releases the resource and possibly propagates.
		if(etype==GEvent.EventType.End)
			{ endBlock(bk); return;}
		// When the resource is not granted, the block is not computed.
		if(!bk.acquireResource()) return;
		compute(bk);
		if(bk.needsCommit())
			toBeCommitted.add(bk);
		// Without a resource need, an immediate causal block propagates at once. With one, an End
		// event is scheduled after the need's duration and kept on the need.
		if(bk.resourceNeed==null){ 
			if(bk.isCausal()&&bk.isImmediate()) 
				propagate(bk);	
		}else{ //notify end of activation:
			bk.resourceNeed.pendingEvent=	//-> conserver l'event en attente...
					scheduleBlockDelay(bk,bk.resourceNeed.duration,GEvent.EventType.End);

		}
	}
	void endBlock(GBlock bk) {
		log("End : ", bk);
		bk.autoReleaseResource();
		if(bk.isCausal() && bk.isImmediate()) 
			propagate(bk);
	}

	public void propagate(GBlock bk) {
		bk.propagate();
	}
	void steps(int n){
		for(int i=0;i<n;++i)
			execStep();
	}
	void pause(){
		paused=true;
	}
	private GEvent getNextEvent(){
		if(pendingEvents.size()==0) 
			return null;
		GEvent evt= pendingEvents.first();
		pendingEvents.remove(evt);
		// In real-time mode the event is held back until its wall-clock moment before it is
		// returned.
		if(realTime){
			syncToRealTime(evt);
		}
		return evt;
	}
	void syncToRealTime(GEvent evt){
		// The method busy-waits until startDateMs plus resumptionTime in milliseconds. For
		// example, an event at 2.5 waits until 2500 ms after initSimu.
		long t=(long) (evt.resumptionTime*1000+startDateMs);
		while(System.currentTimeMillis() < t);
	}
	public String get(String nam){
		for (GBlock bk:blocks())
			if (bk.name.equals(nam))
				return String.valueOf(bk.value);
		// An unknown name yields the name followed by ":unknown" instead of null.
		return nam+":unknown";
	}

	public String toC() {
		return "";
	}
	//////////////////// DEBUG COMPONENTS //////////////////////////
	void log(String s){
		// Nothing is printed while debugLevel is 0.
		if(debugLevel>0)
			System.out.println(s);
	}
	void log(String s,Object o){
		if(debugLevel>0)
			System.out.println(s+o+" at: "+time());
	}

}
