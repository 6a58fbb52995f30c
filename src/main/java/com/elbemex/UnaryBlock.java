/*
 * Base for blocks with one main input held in x. A constructor argument fills x directly when it
 * is a block, or otherwise wraps it in a GConstant, and extra constructor arguments become params.
 */
package com.elbemex;

import java.util.List;

public class UnaryBlock extends GBlock {
		
	public GBlock x;
	
	public UnaryBlock(String n, BlockGraph graph) { super(n,graph); }
	public UnaryBlock() {}
	UnaryBlock(Object inp) {
		if (inp instanceof GBlock)
			this.x=(GBlock)inp; 
		else
			this.x=new GConstant().init(inp);
	}
	/**
	 * Adds a parameter
	 */
	UnaryBlock(Object inp,Object param) {
		this(inp);
		addParam(param);
	}
	UnaryBlock(Object inp,Object param1,Object param2) {
		this(inp,param1);
		addParam(param2);
	}
	public GObject x(GBlock act) { this.x=act; return this; }
	/**
	 * Port -1 sets enable, 0 sets trig and 1 sets x; any other port is rejected with false.
	 */
	boolean connectToBlock(GBlock origBk,int destPort) {
		if (destPort==-1) {
			enable = origBk;
			return true;
		}
		else if (destPort==0) {
			trig = origBk;
			return true;
		}
		else if (destPort==1) {
			x = origBk;
			return true;
		}
		return false;
	}
	void connectDependents() {
		super.connectDependents();
		dependsOn(x);
	}
	@Override
	List<GBlock> gatherAllBlocksIn(List<GBlock> collec) {
		super.gatherAllBlocksIn(collec);
		gatherIn(x,collec);
		return collec;
	}
	/**
	 * Returns true only on the call that first copies a non-null type from x.
	 */
	public boolean inferType() {
		if (type!=null) return false;
		type = x.type;
		if (type!=null) return true;
		return false;
	}
}
