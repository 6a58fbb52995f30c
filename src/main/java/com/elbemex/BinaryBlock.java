/*
 * Base for two-operand blocks: it keeps operands x and y, sets them from ports, adds both to the
 * parent's dependencies and gathered blocks, and infers its type from them.
 */
package com.elbemex;

import java.util.List;

public class BinaryBlock extends GBlock {

	protected GBlock x;
	protected GBlock y;

	public BinaryBlock(String name, BlockGraph graph) {
		super(name, graph);
	}

	public BinaryBlock() {
		super();
	}

	/**
	 * Non-block arguments become GConstant operands, so a literal 2.0 passed as act2 yields a
	 * constant y.
	 */
	public BinaryBlock(Object act1, Object act2) {
		if (act1 instanceof GBlock )
			x = (GBlock)act1; 
		else
			x = new GConstant().init(act1);
		if (act2 instanceof GBlock)
			y = (GBlock)act2;
		else
			y = new GConstant().init(act2);
	}

	@Override
	boolean connectToBlock(GBlock origAct, int destPort) {
		// Port -1 sets enable, 0 the trigger, 1 x and 2 y, and any other port returns false.
		if (destPort == -1) {
			enable = origAct;
			return true;
		}
		else if (destPort == 0) {
			trig = origAct;
			return true;
		}
		else if (destPort == 1) { 
			x = origAct;
			return true; 
		} 
		else if (destPort == 2) {
			y = origAct;
			return true;
		}

		return false;
	}

	@Override
	void connectDependents() {
		super.connectDependents();
		dependsOn(x);dependsOn(y);
	}

	@Override
	List<GBlock> gatherAllBlocksIn(List<GBlock> collec) {
		super.gatherAllBlocksIn(collec);
		gatherIn(x, collec);
		gatherIn(y, collec);
		return collec;
	}

	@Override
	public boolean inferType() {
		// This returns true only when the call assigned a type, and it never overwrites an
		// existing type.
		if (type != null)
			return false;
		//binary blocks take their type from their first operand
		type = x.type;
		if (type !=null)
			return true;
		//if first operand's type undefined, try second operand
		type = y.type;
		if (type !=null)
			return true;
		//none worked
		return false;
	}

}
