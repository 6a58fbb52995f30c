package com.elbemex;

import com.elbemex.codegen.ComponentNode;
import com.elbemex.codegen.GCodeNode;

import java.util.ArrayList;
import java.util.List;

public class CompositeBlock extends NaryBlock {
	String modelName;
	BlockGraph bkGraph;
	
	public String getSymbol() {
		return "CompositeBlock";
	}
	
	/**
	 * Returns the ind-th block of the inner graph whose symbol is io, counting in graph order from
	 * zero; null when fewer exist.
	 */
	private GBlock getLocalIO(int ind, final String io){
		int i=0;
		for (GBlock bk: this.bkGraph.blocks){
			if (bk.getSymbol().equals(io)){
				if (i == ind)
					return bk;
				i++;
			}
		}
		return null;
	}	
	
	GBlock getLocalOutput(int ind) {
		return getLocalIO(ind, "out");
	}
	
	/**
	 * Index of the inner output block named n, as a connection's origin port names it; 0 when none
	 * has that name.
	 */
	int getOutputIndex(String n) {
		for (int i=0; getLocalOutput(i) != null; i++)
			if (getLocalOutput(i).name.equals(n))
				return i;
		return 0;
	}

	GBlock getLocalInput(int ind) {
		return getLocalIO(ind, "in");
	}
	int getInputIndex(GBlock inp) {
		int i=-1;
		for (GBlock bk: this.bkGraph.blocks){
			if (bk instanceof LocalInput){
				i++;
				if (bk == inp)
					return i;
			}
		}
		return -1;
	}

	/**
	 * The nested graph runs on a scheduler of its own, ticked by this block: each compute fires its
	 * clock at the current time, and the value lists the outputs of the nested graph.
	 */
	@Override
	public void initSimu() {
		bkGraph.prepareSimu().initSimu();
	}

	@Override
	public void compute() {
		GScheduler inner = bkGraph.sched;
		inner.time = time();
		for (GBlock bk: bkGraph.blocks)
			if (bk.isMasterClock())
				bk.propagate();
		inner.executePendingBlocks();
		inner.commitStep();
		List<Object> outs = new ArrayList<Object>();
		for (int i=0; getLocalOutput(i) != null; i++)
			outs.add(getLocalOutput(i).value);
		value = outs;
	}

	@Override
	public boolean inferType() {
		boolean change = false;
		int i=0;
		// Inner "in" blocks are matched to this block's inputs by their order in the graph, so
		// there must be an input for each of them.
		for (GBlock bk: this.bkGraph.blocks){
			if (bk.getSymbol().equals("in")){
				if (bk.type == null){
					GBlock inp = this.inputs.get(i);
					bk.type = inp.type;
					if (bk.type != null)
						change = true;
				}
				i++;
			}
		}
		// Inference on the inner graph is rerun only when some port type was newly set.
		if (change)
			bkGraph.inferTypes();
		return change;
	}
	
	@Override
	public void createCode(ComponentNode node) {
		node.add(bkGraph.codegen());
	}

	public void createModelCode(GCodeNode node) {
	}


}
