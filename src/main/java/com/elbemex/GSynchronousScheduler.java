package com.elbemex;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Scheduler for synchronous blocks
 * This scheduler initializes the SortedSet pendingBlocks that holds
 * the triggered blocks waiting to be executed
 *
 */
public class GSynchronousScheduler extends GScheduler {
	
	protected SortedSet<GBlock> pendingBlocks;
	
	/**
	 * Non-causal blocks propagate when triggered, not after they run.
	 */
	public void trigger(GBlock bk) {
		pendingBlocks.add(bk);
		if(!bk.isCausal())
			bk.propagate();
	}

	/**
	 * Blocks are drained in their natural order. Blocks triggered while draining join the set and
	 * run in the same step.
	 */
	void executePendingBlocks() {
		while(!pendingBlocks.isEmpty())
		{
			Iterator<GBlock> iterator = pendingBlocks.iterator();
			GBlock first = iterator.next();
			iterator.remove();
			execBlock(first, GEvent.EventType.Start);
		}
	}
	
	protected GScheduler initSimu() {
		// The set must exist before the base init runs the blocks' initSimu.
		pendingBlocks=new TreeSet<GBlock>();
		super.initSimu();
		return this;
	}

}
