/*
 * A block with an ordered list of input blocks. Plain values passed in are wrapped as constants,
 * and port numbers map to enable, trigger or a data slot. The inputs feed dependency setup and
 * block gathering.
 */
package com.elbemex;

import java.util.ArrayList;
import java.util.List;

public class NaryBlock extends GBlock {

	public List<GBlock> inputs = new ArrayList<GBlock>();

	
	public NaryBlock() {
	}
	
	public NaryBlock(String n) {
		this();
		name = n;
	}
	public NaryBlock(Object bk) {
		this();
		addInput(bk);	
	}
	public NaryBlock(Object bk1, Object bk2) {
		this();
		addInput(bk1);	
		addInput(bk2);	
	}
	public NaryBlock(Object bk1, Object bk2, Object bk3) {
		this();
		addInput(bk1);	
		addInput(bk2);	
		addInput(bk3);	
	}

	public NaryBlock(List<Object> bks) {
		this();
		addInputs(bks);
	}

	
	public GObject addInput(Object bk) {
		if (bk instanceof GBlock) {
			inputs.add((GBlock) bk);
		} else {
			// Non-block values become constant blocks, so callers can mix literals with blocks.
			inputs.add(new GConstant().init(bk));
		}
		return this;
	}

	GObject addInputs(List<Object> bks) {
		for (Object b : bks) this.addInput(b);
		return this;
	}


	GObject addInputs(Object bk1, Object bk2) {
		addInput(bk1);
		return addInput(bk2);
	}

	
	boolean connectToBlock(GBlock origBk, int destPort) {

		if (destPort == -1) {
			enable = origBk;
			return true;
		}
		if (destPort == 0) {
			trig = origBk;
			return true;
		}

		// Data ports are 1-based: port 3 with two inputs pads one null, then sets index 2, and the
		// gap stays null until connected.
		while (inputs.size() < destPort)
			inputs.add(null);

		inputs.set(destPort-1, origBk);
		return true;
	}

	void connectDependents() {
		super.connectDependents();
		for (GBlock bk : inputs) dependsOn(bk);		
	}


	List<GBlock> gatherAllBlocksIn(List<GBlock> collec) {
		super.gatherAllBlocksIn(collec);
		for (GBlock b : inputs) gatherIn(b, collec);
		return collec;
	}

	
	GBlock in(int index) { return inputs.get(index);}
	
	
}
