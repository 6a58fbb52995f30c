/*
 * A sample-and-hold block that starts from its first parameter and copies its input each time it
 * is computed, keeping the result in its own variable in generated code.
 */
package com.elbemex;

import com.elbemex.codegen.Assignment;
import com.elbemex.codegen.GCodeNode;

public class Sampler extends UnaryBlock {

	public Sampler() {
	}
	public Sampler(Object init) {
		addParam(init);
	}
		
	public void compute() {
		value = x.value();
	}

	public void initSimu() {
		value = parf(0);
	} 

	
    public boolean isState() { return true;}

	// a held value needs its own variable
	public void findIfVarIsNeeded() {
		needsVariable = true;
	}

   
	public void createCodeInstr(GCodeNode n) {
		n.add(new Assignment(this, x));		
	}

	
}
