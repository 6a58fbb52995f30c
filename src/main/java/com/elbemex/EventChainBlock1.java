/*
 * Measures event chains whose stages are the inputs in order: an event from input 0 starts an
 * occurrence, events from middle inputs stamp a date and move it one stage on, and an event from
 * the last input closes it, records its statistics and only then propagates it.
 * activeOccurrences[i] holds the occurrence waiting for input i, and a new start overwrites any
 * occurrence still waiting at stage 1.
 */
package com.elbemex;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class EventChainBlock1 extends NaryBlock {
	
	public List<EventChainOccurrence> occurrences;
	EventChainOccurrence[] activeOccurrences;
	int chainLength = 0;
	public EventChainStats stats = new EventChainStats();
	
	public EventChainBlock1(GBlock... bks) {
		for (GBlock bk : bks)
			this.addInput(bk);
	}

	@Override
	public void triggerFrom(GBlock bk) {
		lazyInit();
		processEvent(bk);
		super.triggerFrom(bk);
	}

	@Override
	public void propagate() {
		// propagation happens only when a chain is completed
	}

	private void processEvent(GBlock bk) {
		for (int i = 0; i < inputs.size(); i++) {
			GBlock inp = inputs.get(i);
			if (inp == bk) {
				if (i==0)
					createOccurrence();
				if (i==chainLength-1)
					closeOccurrence() ;
				// Middle stages only advance an occurrence that is waiting at their index; events
				// with nothing waiting are ignored.
				if (i>0 && i<chainLength-1) 
					addDateInOccurrence(i);
			}
		}
	}

	private void createOccurrence() {
		EventChainOccurrence occ = new EventChainOccurrence(chainLength);
		occ.dates[0] = time();
		activeOccurrences[1] = occ;
	}
	private void closeOccurrence() {
		EventChainOccurrence occ = activeOccurrences[chainLength-1];
		if (occ == null)
			return;
		occ.dates[chainLength-1] = time();
		activeOccurrences[chainLength-1] = null;
		occurrences.add(occ);
		stats.chainCompletion(occ);
		value = occ;
		super.propagate();
	}
	private void addDateInOccurrence(int i) {
		EventChainOccurrence occ = activeOccurrences[i];
		if (occ == null)
			return;
		activeOccurrences[i+1] = occ;
		activeOccurrences[i] = null;
		occ.dates[i] = time();
	}

	private void lazyInit(){
		if (occurrences != null)
			return;
		occurrences = new ArrayList<>();
		chainLength = inputs.size();
		activeOccurrences = new EventChainOccurrence[chainLength];
	}
	void printStatsOn(PrintWriter ws) {
		stats.printStatsOn(ws, this);
	}
	
}
