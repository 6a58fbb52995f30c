package com.elbemex;

import com.elbemex.codegen.Assignment;
import com.elbemex.codegen.GCodeNode;
import com.elbemex.codegen.NodeConstant;
import com.elbemex.codegen.NodeSwitch;

public class MultiportSwitch extends NaryBlock {

	public boolean inferType() {
		if (type != null) return false;
		for(GBlock b : inputs) {
			// Input 0 is the selector, so it never supplies the output type.
			if (b == in(0)) continue;
			if (b.type != null) {
				type = b.type;		
				return true;
			}
		}
		return false;
	}
	
	// selector value i picks data input i; any other value keeps the output, as the C switch does
	public void compute() {
		int i = ((Number)in(0).value).intValue();
		if (i >= 1 && i < inputs.size())
			value = in(i).value;
	}

	// when no case matches, the output keeps its value from the previous step
	public boolean isState() {
		return true;
	}

	// we generate a switch on the first input, one case per other input
	public void createCodeInstr(GCodeNode n) {
		NodeSwitch sw = new NodeSwitch();
		n.add(sw); 
		inputs.get(0).createValueNode(sw); // the selector's variable, or inlined when it has none
		for(int i = 1; i < inputs.size(); i++) {
			// Case i assigns input i; selector value 1 picks the first data input.
			sw.addVal(new NodeConstant(i), new Assignment(this, inputs.get(i)));
		}
	}
	
	
	public GType guessTypeOfInput(GObject bk) {
		if (bk == in(0)) return ScalarType.Int;
		return type;
	}

	
	
	
}
