/*
 * Used for non-master graphs; renders one braced C block holding localVarsC text, then
 * instructionsC text.
 */
package com.elbemex.codegen;

import com.elbemex.BlockGraph;

public class LocalComponentNode extends ComponentNode {

	public LocalComponentNode(BlockGraph gr) {
		super(gr);
	}
	@Override
	public String toC() {
		String res = "{";
		res += localVarsC();
		res += instructionsC();
		res += "\n\t}\n";		
		return res ;
	}
	
	
}
