/*
 * A named C variable for a block: toC gives its name for use in expressions, and toCdecl gives its
 * declaration with type and optional initializer.
 */
package com.elbemex.codegen;

import com.elbemex.GBlock;
import com.elbemex.GObject;
import com.elbemex.GType;
import com.elbemex.Input;
import com.elbemex.Output;

public class Variable extends GCodeNode {
	String name = "unnamedvar";
	GObject block;
	GType type;
	public Object init;
	boolean isStatic = false;
	boolean isIO = false;
	public Variable(GBlock bk) { super(); 
		block = bk; 
		type = bk.type;
		name = bk.valname();
		isIO = bk instanceof Input || bk instanceof Output;
	}
	public Variable(GBlock bk, boolean stat) { 
		this(bk);
		isStatic = stat;
		// A static variable is initialized from the block itself, whose value is read only when
		// the declaration is emitted.
		if (stat) init = bk;
	}	
	public Variable(GBlock bk, boolean stat, String varName) {
		this(bk, stat);
		name = varName;
	}
	
	public String toCdecl() {
		String sinit = "";
		if (init!=null) {
			// A block initializer adds nothing while its value is null; any other object prints
			// with toString.
			if (init instanceof GBlock) {
				if (((GBlock)init).value()!=null)
					sinit = " = "+((GBlock)init).value();
			}
			else sinit = " = "+init;
		}
		return ( (type==null) ? "Notype" : type.toC()) + " " + name + sinit + ";";
	}
	public String toC() {
		return name;
	}
}
