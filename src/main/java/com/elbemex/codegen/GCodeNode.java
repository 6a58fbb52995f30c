/*
 * Base node of the generated C syntax tree, holding child nodes and the source block; toC renders
 * the subtree as C text.
 */
package com.elbemex.codegen;

import com.elbemex.GBlock;

import java.util.ArrayList;
import java.util.List;

public class GCodeNode {
	List<GCodeNode> children = new ArrayList<GCodeNode>();
	GBlock block;
	public GCodeNode() {}
	public GCodeNode(GBlock bk) {block = bk;}
	/**
	 * Appends the child and returns it; Assignment and NodeSwitch override this to hold a single
	 * node instead.
	 */
	public GCodeNode add(GCodeNode node) {
		if (children==null) children = new ArrayList<GCodeNode>();
		children.add(node); return node; }	
	public GCodeNode block(GBlock bk) { block = bk; return this; }
	public String toString() { return "CodeNode:"+block; }

	public String toC() { return "-ERROR-"; }
	
	// Shortcut factory methods
	public GCodeNode createFCallNode(String fname) { return add(new NodeFuncCall(fname)); }
	/**
	 * Each factory has its input blocks add their value nodes to a new call, then appends and
	 * returns that call.
	 */
	public GCodeNode createFCallNode(String fname, GBlock inp1) 
		{ return add(new NodeFuncCall(fname, inp1)); }
	public GCodeNode createFCallNode(String fname, GBlock inp1, GBlock inp2) 
		{ return add(new NodeFuncCall(fname, inp1, inp2)); }
	public GCodeNode createFCallNode(String fname, GBlock inp1, GBlock inp2, GBlock inp3) 
		{ return add(new NodeFuncCall(fname, inp1, inp2, inp3)); }
	public GCodeNode createFCallNode(String fname, List<GBlock> inps) 
		{ return add(new NodeFuncCall(fname, inps)); }
}
