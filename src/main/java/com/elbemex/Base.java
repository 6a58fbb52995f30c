/*
 * Static factories that build the nodes of a block graph: event sources, inputs and outputs,
 * counters and delays, merges, waveforms, arithmetic, comparisons and printing. Most operators are
 * anonymous UnaryBlock or BinaryBlock subclasses. Their compute() derives the simulated value from
 * the operands' current values. Their createCodeExpr or createCodeInstr adds the matching node to
 * a GCodeNode for code generation. Triggers are wired separately by cycle, cycleOffset or tick,
 * which attach a Cyclic to an existing block.
 */
package com.elbemex;

import com.elbemex.codegen.GCodeNode;
import com.elbemex.codegen.NodeIncr;

public class Base {

	/**
	 * Creates a cyclic event source.
	 * @param del period of the cycle
	 * @return a Cyclic
	 */
	static public Cyclic cyclic(double del) {
		return new Cyclic(del);
	}

	static public Cyclic cyclic(double del, double offs) {
		return new Cyclic(del, offs);
	}
	static public Input input(String n) {
		return new Input(n);
	}	
	/**
	 * The master flag picks the kind: true yields an Input and false a LocalInput, and output(n,
	 * bk, master) does the same with Output and LocalOutput.
	 */
	static public GBlock input(String n, boolean master) {
		return master? new Input(n) : new LocalInput(n);
	}	
	static public Output output(String n, GBlock bk) {
		return new Output(n, bk);
	}
	static public GBlock output(String n, GBlock bk, boolean master) {
		return master? new Output(n, bk) : new LocalOutput(n, bk);
	}
	/**
	 * Block that counts how many times it is computed, starting from init.
	 * @param bk
	 * @param init
	 * @return
	 */
	static public GBlock count(GBlock bk, int init) {
		// The initializer sets value 0 and type Int, and initSimu resets value to init. Each
		// compute adds one, so with init 5 three computations give 6, 7, then 8. Code generation
		// emits an increment instruction rather than an expression.
		return new UnaryBlock(bk) {
			{
				value = 0;
				type = ScalarType.Int;
			}
			@Override
			public void initSimu() {
				value = init;
			}

			@Override
			public void compute() {
				// The value is cast to Integer, so it must hold an Integer when compute runs.
				value = ((Integer)value).intValue() + 1;
			}

			@Override
			public String getSymbol() {
				return "count";
			}

			@Override
			public boolean isState() {
				return true;
			}

			@Override
			public void createCodeInstr(GCodeNode n) {
				n.add(new NodeIncr().block(this));
			}
		}.init(init);
	}

	static public GBlock count(GBlock bk) {
		return count(bk, 0);
	}
	
	static public Pre pre(GBlock bk, Object valInit) {
		// The trailing braces create an anonymous subclass of Pre rather than a plain Pre.
		return new Pre(bk, valInit) {};
	}

	static public UnaryBlock pre(GBlock bk) {
		return pre(bk, null);
	}

	static public UnaryBlock waitt(GBlock bk, double delay) {
		return new Wait(bk, delay);
	}

	/********************* Functionals *****************************/

	static public GBlock client(Object bk) { 
		return new Client(bk);
	}

	/**
	 * Inputs are added in argument order, and the three- and four-argument versions build on this
	 * one, so merge(a, b, c) adds a, b, then c.
	 */
	static public Merge merge(Object bk, Object bk2) {
		Merge m = new Merge();
		m.addInput(bk);
		m.addInput(bk2);
		return m;
	}
	static public Merge merge(Object bk1, Object bk2, Object bk3) {
		Merge m = merge(bk1, bk2);
		m.addInput(bk3);
		return m;
	}
	static public Merge merge(Object bk1, Object bk2, Object bk3, Object bk4) {
		Merge m = merge(bk1, bk2, bk3);
		m.addInput(bk4);
		return m;
	}
	/**
	 * Creates a waveform block fed by the given input.
	 * @param bk
	 * @return
	 */
	static public WaveformBlock waveform(Object bk) {
		WaveformBlock m = new WaveformBlock();
		m.addInput(bk);
		return m;
	}
	
	/**
	 * Creates an event chain waveform block fed by the given input.
	 * @param bk
	 * @return
	 */
	static public WaveformBlock eventChain(Object bk) {
		WaveformBlock m = new EventChainWaveForm();
		m.addInput(bk);
		return m;
	}

	static public GBlock gain(Object bk, Object K) {
		return new Gain(bk, K);
	}
	
	static public GBlock switchb(Object cond, Object bkTrue, Object bkFalse) {
		// Switch takes the true branch first, then the condition, then the false branch, so the
		// arguments are reordered relative to this method's signature.
		return new Switch(bkTrue, cond, bkFalse);
	}
	static public GBlock not(GBlock bk) {
		return new UnaryBlock(bk) {
			{
				value = false;
				type = ScalarType.Bool;
			}
			@Override
			public void compute() {
				value = !x.booleanValue();
			}

			@Override
			public String getSymbol() {
				return "not";
			}
			@Override
			public void createCodeExpr(GCodeNode node) {
				node.createFCallNode("!", x);				
			}

		};
	}
	static public GBlock or(Object bk1, Object bk2) {

		return new BinaryBlock(bk1, bk2) {
			@Override
			public void compute() {
				// Java's || short-circuits, so when x is true, y.booleanValue() is not called.
				value = x.booleanValue() || y.booleanValue();
			}
			{
				value = false;
				type = ScalarType.Bool;
			}
			@Override
			public String getSymbol() {
				return "or";
			}
			@Override
			public void createCodeExpr(GCodeNode node) {
				node.createFCallNode("||", x, y);				
			}

		};
	}
	static public GBlock plusi(Object bk1, Object bk2) {
		// Unlike not, or and the comparisons, no type is set here, so the type must come from
		// elsewhere, such as BinaryBlock.inferType copying an operand's type.
		return new BinaryBlock(bk1, bk2) {
			@Override
			public void compute() {
				// Both operand values must be Integer, and the sum wraps on overflow:
				// Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
				value =  ((Integer)x.value).intValue() + ((Integer)y.value).intValue();
			}

			@Override
			public String getSymbol() {
				return "plus";
			}

			@Override
			public void createCodeExpr(GCodeNode node) {
				node.createFCallNode("+", x, y);				
			}
		};
	}

	static public GBlock plusf(Object bk1, Object bk2) {
		return new BinaryBlock(bk1, bk2) {
			@Override
			public void compute() {
				// Casting an Object to double unboxes a Double, so an Integer operand value throws
				// ClassCastException here, as in the other floating operators and comparisons.
				value =  (double)x.value + (double)y.value;
			}

			@Override
			public String getSymbol() {
				return "plus";
			}

			@Override
			public void createCodeExpr(GCodeNode node) {
				node.createFCallNode("+", x, y);				
			}
		};
	}
	static public GBlock minusf(Object bk1, Object bk2) {
		return new BinaryBlock(bk1, bk2) {
			@Override
			public void compute() {
				value =  (double)x.value - (double)y.value;
			}

			@Override
			public String getSymbol() {
				return "minus";
			}

			@Override
			public void createCodeExpr(GCodeNode node) {
				node.createFCallNode("-", x, y);				
			}
		};
	}
	static public GBlock multi(Object bk1, Object bk2) {
		return new BinaryBlock(bk1, bk2) {
			@Override
			public void compute() {
				value =  ((Integer)x.value).intValue() * ((Integer)y.value).intValue();
			}

			@Override
			public String getSymbol() {
				return "mult";
			}

			@Override
			public void createCodeExpr(GCodeNode node) {
				node.createFCallNode("*", x, y);				
			}

		};
	}
	static public GBlock multf(Object bk1, Object bk2) {
		return new BinaryBlock(bk1, bk2) {
			@Override
			public void compute() {
				value =  (double)x.value * (double)y.value;
			}

			@Override
			public String getSymbol() {
				return "mult";
			}

			@Override
			public void createCodeExpr(GCodeNode node) {
				node.createFCallNode("*", x, y);				
			}
		};
	}
	static public GBlock divf(Object bk1, Object bk2) {
		return new BinaryBlock(bk1, bk2) {
			@Override
			public void compute() {
				// Division by zero does not throw: 1.0 / 0.0 gives Infinity and 0.0 / 0.0 gives
				// NaN.
				value =  (double)x.value / (double)y.value;
			}

			@Override
			public String getSymbol() {
				return "div";
			}

			@Override
			public void createCodeExpr(GCodeNode node) {
				node.createFCallNode("/", x, y);				
			}
		};
	}

	/*****************************Tests *****************************/
	static public GBlock gtf(Object bk1, Object bk2) {
		return new BinaryBlock(bk1, bk2) {
			{
				// Bool is set up front because inferType keeps an existing type and would
				// otherwise copy an operand's numeric type.
				type=ScalarType.Bool;
				value=false;
			}
			@Override
			public void compute() {
				value =  (double)x.value > (double)y.value;
			}

			@Override
			public String getSymbol() {
				return "gt";
			}

			@Override
			public void createCodeExpr(GCodeNode node) {
				node.createFCallNode(">", x, y);				
			}
		};
	}
	static public GBlock ltf(Object bk1, Object bk2) {
		return new BinaryBlock(bk1, bk2) {
			{
				type=ScalarType.Bool;
				value = false;
			}
			@Override
			public void compute() {
				value =  (double)x.value < (double)y.value;
			}

			@Override
			public String getSymbol() {
				return "lt";
			}
			@Override
			public void createCodeExpr(GCodeNode node) {
				node.createFCallNode("<", x, y);				
			}
		};
	}
	/**
	 * Put an event generator on the trigger of block bk
	 * @param bk
	 * @return
	 */
	static public GObject tick(GBlock bk) {
		// This uses a fixed period of 0.01 and returns the new Cyclic, not bk.
		return cycle(bk, 0.01);
		
	}	
	static public GBlock cycle(GBlock bk, double period) {
		return cycleOffset(bk, period, 0.);
	}

	/**
	 * Attaches cyclic event to the trigger of the GBlock.
	 * @param period
	 * @param off offset of the cycle
	 * @return
	 */
	static public GBlock cycleOffset(GBlock bk, double period, double off) {
		// The new Cyclic becomes bk's trigger and is what gets returned, so cycle(bk, 0.5) equals
		// cycleOffset(bk, 0.5, 0.).
		GBlock cyc = new Cyclic(period, off);
		bk.setTrig(cyc);
		return cyc;
	}

	/**
	 * Prints the value of bk, prefixed with a message, each time the block is computed;
	 * the value is passed through unchanged.
	 * @param bk
	 * @return
	 */

	static public GBlock print(GBlock bk) {
		return print(bk, "");
	}

	static public GBlock print(GBlock bk, final String s) {
		return new UnaryBlock(bk) {
			@Override
			public void compute() {
				value = x.value;
				// The value passes through unchanged, and the printed text is msg followed by the
				// string form of the block x.
				System.out.println(msg+x);
			}
			// Field initializers run at construction, so msg holds s before compute first runs.
			String msg = s;

			@Override
			public String getSymbol() {
				return "Print";
			}
		};
	}

}
