/*
 * Base node of a dataflow block graph, used both for discrete-event simulation and for C code
 * generation. Each block holds a value, an optional trig clock and enable gate, and the dependents
 * it notifies; connectDependents builds those lists from each block's enable, trig and parameters.
 * In simulation the scheduler calls compute, and propagate calls triggerFrom on each dependent,
 * which asks the scheduler to run it. For code, findIfVarIsNeeded decides which blocks get a
 * variable; createCode emits their assignment under the trig condition, and createValueNode either
 * references that variable or inlines the expression.
 */
package com.elbemex;

import com.elbemex.codegen.Assignment;
import com.elbemex.codegen.ComponentNode;
import com.elbemex.codegen.GCodeNode;
import com.elbemex.codegen.IfElse;
import com.elbemex.codegen.NodeComment;
import com.elbemex.codegen.NodeValueRef;
import com.elbemex.codegen.Variable;

import java.util.ArrayList;
import java.util.List;

public class GBlock extends GObject implements Comparable<GBlock> {
	BlockGraph graph;
	public GBlock trig; // controlling clock
	public GBlock enable;
	public Object value;
	public GType type;
	/**
	 * Blocks notified by propagate; they are filled through dependsOn, from each dependent's
	 * enable, trig and parameters.
	 */
	List<GBlock> dependents;
	List<GBlock> parameters;
	/**
	 * Raised by propagateCausality so that each dependent sits at least one level above its
	 * source; compareTo sorts by it.
	 */
	int causalLevel = 0;
	public GScheduler sched;
	/**
	 * Set by findIfVarIsNeeded and read by createCode and createValueNode, so it must be decided
	 * before code is emitted.
	 */
	public boolean needsVariable = false;
	public ResourceNeed resourceNeed;
	public Object eventChainTag;
	public Variable nextVar; // in C, a committed block's value for the next step

	public GBlock() {
		this.dependents = new ArrayList<GBlock>();
	}

	public GBlock(String n) {
		this();
		this.name = n;
	}

	/**
	 * Adds the block to graph.blocks when a graph is given.
	 */
	public GBlock(String n, BlockGraph graph) {
		this.name = n;
		dependents = new ArrayList<GBlock>();
		if (graph != null)
			graph.blocks.add(this);
	}

	public String getSymbol() {
		return getClass().getSimpleName();
	}

	public GScheduler sched() {
		return sched;
	}
	public Object value() {
		return value;
	}

	/**
	 * 0.0 and integer 0 give false, null gives false, and any other non-null object, even a Long
	 * zero, gives true.
	 */
	public boolean booleanValue() {
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Double) {
			if ((Double) value != 0.0)
				return true;
			return false;
		}

		if (value instanceof Integer) {
			if ((Integer) value != 0)
				return true;
			return false;
		}
		if (value != null)
			return true;
		return false;
	}

	public int totalSteps() {
		return sched.stepCount();
	}

	public void setTrig(GBlock bk) {
		this.trig = bk;
	}

	public void setEnable(GBlock bk) {
		this.enable = bk;
	}

	public  boolean needsTrig() {
		return false;
	}
	
	public void setResourceNeed(GResource res, double dur, int prior) {
		setResourceNeed(new ResourceNeed(res, dur, prior));
	}

	public void setResourceNeed(GResource res, double dur) {
		setResourceNeed(res, dur, 0);
	}
	
	public void setResourceNeed(ResourceNeed resn) {
		this.resourceNeed = resn;
		resn.block = this;
	}
	
	/**
	 * A value that is not a block is wrapped in a GConstant holding it, so addParam(2.5) adds a
	 * constant block with value 2.5; the parameter block is returned.
	 */
	public GBlock addParam(Object bk){
		initParams();
		GBlock par = null;
		if (bk instanceof GBlock)
			par = (GBlock)bk;
		else
			par = new GConstant().init(bk);
		this.parameters.add(par);
		return par;
	}

    GObject addParam(String pname, Object bk) { // useful for namedParams
		return this.addParam(bk).setName(pname);
	}
    
	private void initParams(){
		if (parameters == null)
			parameters = new ArrayList<GBlock>();
	}
	
	/**
	 * Gives null when there are no parameters or the index is past the end.
	 */
	public GBlock param(int index){
		if (parameters == null)
			return null;
		if (index >= parameters.size())
			return null;
		return parameters.get(index);
	}
	
	public GBlock param(String pname){
		if (parameters == null)
			return null;
		for (GBlock par : parameters)
			if (par.name.equals(pname))
				return par;
		return null;
	}
	public double parf(int index){
		return ((Number)param(index).value).doubleValue();
	}
	
	/**
	 * The int getters need an Integer value; a Double parameter throws ClassCastException, whereas
	 * parf accepts any Number.
	 */
	public int pari(int index){
		return (Integer)param(index).value;
	}

	public double parf(String pname){
		return ((Number)param(pname).value).doubleValue();
	}
	
	public int pari(String pname){
		return (Integer)param(pname).value;
	}
	
	GObject getOutput(int ind) {
		return dependents.get(ind);
	}
	
	GObject getOutput(String nam) {
		for (GBlock bk : dependents)
			if (bk.name.equals(nam))
				return bk;
		return null;
	}
	

	// Sorting
	@Override
	public int compareTo(GBlock bk) {
		if (this.causalLevel == bk.causalLevel) {
			if (hashCode() == bk.hashCode())
				return 0;
			return (hashCode() < bk.hashCode() ? -1 : 1);
		}
		return (this.causalLevel < bk.causalLevel ? -1 : 1);
	}
	public boolean isCausal() {
		return true;
	}
	public boolean isImmediate() {
		return true;
	}


	/**
	 * Only causal, immediate blocks push levels. A source at level 3 lifts a dependent at 3 to 4
	 * and leaves one at 5 alone; returning true on any change lets a caller repeat until the
	 * levels settle.
	 */
	boolean propagateCausality() {
		if (!(isCausal() && isImmediate()))
			return false;
		boolean change = false;
		// Push the causality level to all the dependents
		for (GBlock dep : this.dependents)
			if (dep.causalLevel <= this.causalLevel) {
				change = true;
				dep.causalLevel = this.causalLevel + 1;
			}
		return change;
	}
	
	boolean acquireResource(){
		if (this.resourceNeed == null)
			return true;
		return this.resourceNeed.acquireResource();
	}
	
	boolean releaseResource(){
		if (this.resourceNeed == null)
			return true;
		return this.resourceNeed.releaseResource();
	}
	
	boolean autoReleaseResource(){
		if (this.resourceNeed == null)
			return true;
		return this.resourceNeed.autoReleaseResource();
	}

	void reschedule() {
		sched.trigger(this);
	}
	
	/**
	 * Port -1 sets the enable and port 0 the trig; any other port returns false for subclasses to
	 * handle.
	 */
	boolean connectToBlock(GBlock origBk, int destPort){
		if (destPort == -1){
			this.enable = origBk;
			return true;
		}
		if (destPort == 0){
			this.trig = origBk;
			return true;
		}
		return false;
	}

	/**
	 * Tries int, then double, then keeps the text: "3" gives 3, "3.5" gives 3.5 and "abc" stays
	 * "abc".
	 */
	Object guessValue(String val){
		try {
			return Integer.parseInt(val);
		} catch (Exception e) {
		}
		try {
			return Double.parseDouble(val);
		} catch (Exception e) {
		}
		return val;
	}
	
	void addDependent(GBlock bk){
		this.dependents.add(bk);
	}

	void clearDependents(){
		this.dependents.clear();
	}

	void connectDependents(){
		dependsOn(this.enable);
		dependsOn(this.trig);
		if(parameters != null)
			for (GBlock bk : this.parameters)
				dependsOn(bk);
	}
	
	void dependsOn(GBlock bk){
		if (bk != null)
			bk.addDependent(this);
	}
	
	List<GBlock> gatherAllBlocksIn(List<GBlock> collec){
		gatherIn(this.enable, collec );
		gatherIn(this.trig, collec );
		return collec;
	}
	
	/**
	 * The contains check stops the walk on blocks already seen, so shared or cyclic enable and
	 * trig links end.
	 */
	List<GBlock> gatherIn(GBlock bk, List<GBlock> collec){
		if (bk == null)
			return collec;
		if (collec.contains(bk))
			return collec;
		collec.add(bk);
		return bk.gatherAllBlocksIn(collec);
	}

	boolean expandIn(BlockGraph gr) {
		return false;
	}


	public String toString() {
		return getSymbol() + ":" + this.name + "=" + this.value;
	}

	protected void log(String s){
		if (sched.debugLevel > 0)
			System.out.println(s+this);
	}


	public void propagate() {
		for (GBlock dep : this.dependents){
			dep.triggerFrom(this);
		}
	}

	/**
	 * Writes val straight into dependent ind and propagates from it, without scheduling it or
	 * calling its compute.
	 */
	public void propagate(int ind, Object val) {
		GBlock bk = this.dependents.get(ind);
		bk.value = val;
		bk.propagate();
	}

	protected boolean needsCommit(){
		return false;
	};
	protected void commitStep(){};
	
	public GBlock init(Object aValue){
		this.value = aValue;
		return this;
	}

	public void initSimu() {
	}

	Comparable<Object> peekToken(){
		return null;
	};

	public boolean isBusy(){
		return false;
	}
	public  BlockGraph prepareSimu(){
		return getGraph().prepareSimu();
	}
	
	BlockGraph prepareCodegen() {
		return getGraph().prepareCodegen();
	}

	/**
	 * Builds a fresh graph from this block on every call, so run, runC and codegen each work on a
	 * new graph.
	 */
	public BlockGraph getGraph(){
		BlockGraph gr = new BlockGraph();
		gr.setBlock(this);
		return gr;
	}
	
	public String runC() throws Exception{
		return getGraph().runC();
	}
	
	public GBlock run() {
		return this.run(1.0);
	}
	/**
	 * Prepares, initialises and simulates up to the given time; run() uses 1.0.
	 */
	public GBlock run(double delay) {
		prepareSimu().initSimu().runTo(delay);
		return this;
	}
	
	public String run(int steps) {
		return getGraph().run(steps);
	}
	
	public GObject debug(){
		return this.debug(1.0);
	}

	public GBlock debug(double delay) {
		prepareSimu().initSimu().debugTo(delay);
		return this;
	}
	
	/**
	 * Runs a graph prepared for code generation to time 1.0.
	 */
	public GObject codegen() {
		prepareCodegen().initSimu().runTo(1.0);
		return this;
	}

	public void compute() {
	}

	public void terminate() {
	}

	public double time() {
		return this.sched.time();
	}

	/**
	 * The event-chain tag is copied before any check, so it is taken over even when the trigger is
	 * then refused. The enable value must be a Boolean; a change on the enable never triggers;
	 * with no trig any source triggers, otherwise only the trig does.
	 */
	public void triggerFrom(GBlock bk) {
		if (bk.eventChainTag() != null)
			this.eventChainTag = bk.eventChainTag();
		if ((this.enable != null) && !(Boolean) enable.value)
			return;
		if (this.enable == bk) // do not trigger on enable value change
			return;
		if (this.trig == null || this.trig == bk)
			this.sched.trigger(this);
	}

	/**
	 * Triggers without the enable and trig checks.
	 */
	public void returnFromCallee(GBlock bk) {
		if (bk.eventChainTag() != null)
			this.eventChainTag = bk.eventChainTag();
		this.sched.trigger(this);
	}

	public boolean inferType() {
		return false;
	}

	public GType guessTypeOfInput(GObject bk) {
		return this.type;
	}

	/**
	 * Takes the first non-null type guessed by a dependent, in dependents order.
	 */
	public boolean backwardsInferType() {
		if (this.type != null)
			return false;
		for (GBlock bk : this.dependents) {
			this.type = bk.guessTypeOfInput(this);
			if (this.type != null)
				return true;
		}
		return false;
	}


	/**
	 * Non-causal blocks count as state, so they get a variable and keep their value across steps.
	 */
	public boolean isState() {
		return !isCausal();
	}

	/**
	 * An empty name falls back to the symbol. A block of a nested model takes its composite's name
	 * as a prefix, so each block of a nested class has C variables of its own.
	 */
	public String valname() {
		String n = name.isEmpty() ? getSymbol() : name;
		return (graph != null && graph.composite != null) ? graph.composite.valname() + "_" + n : n;
	}

	void normalizeName(){
		name = name.replace(' ', '_');
	}
	public Object eventChainTag() {
		return this.eventChainTag;
	}

	
	/**
	 * A value read by more than one dependent, or held from step to step, is stored in a variable
	 * instead of inlined.
	 */
	public void findIfVarIsNeeded() {
		if (this.dependents.size() > 1 || isState())
			this.needsVariable = true;
	}

	public void createCodeExpr(GCodeNode node){
		node.add(new NodeValueRef(this));
	}
	
	/**
	 * Blocks without a variable emit nothing here and are inlined where used, through
	 * createValueNode. A block that needs a commit assigns a local copy, name_next, that starts from
	 * its value; the scheduler's commit copies it back at the end of the step.
	 */
	public void createCode(ComponentNode node) {
		if (!this.needsVariable)
			return;
		createVar(node);
		if (needsCommit()) {
			node.addVar(nextVar = new Variable(this, false, valname() + "_next"));
			nextVar.init = valname();
		}
		GCodeNode ifelse = openIfBlock(node);
		createComment(ifelse);
		createCodeInstr(ifelse);
	}
	
	public void createCodeInstr(GCodeNode n) {
		n.add(new Assignment(this));
	}

	public void createComment(GCodeNode node) {
		if (this.name.length() > 0)
			node.add(new NodeComment(this.name));
	}
	/**
	 * With no trig, or a master clock as trig, code goes straight into node; otherwise it goes
	 * into an IfElse whose condition is the trig's expression.
	 */
	protected GCodeNode openIfBlock(GCodeNode node) {
		if (this.trig == null)
			return node;
		if (this.trig.isMasterClock())
			return node;
		
		IfElse ifelse = (IfElse)new IfElse().block(this.trig);
		this.trig.createCodeExpr(ifelse);
		node.add(ifelse);
		return ifelse;
	}



	public void createValueNode(GCodeNode n) {
		if (needsVariable)
			n.add(new NodeValueRef(this));
		else
			createCodeExpr(n);
	}
	
	/**
	 * The state flag is passed so state variables are kept across steps.
	 */
	protected void createVar(ComponentNode node){
		node.addVar(new Variable(this, isState()));
	}
	

	public boolean isMasterClock(){ // override in Cyclic
		return false;
	}

	public void propagateForCodegen() {
		for (GBlock dep : this.dependents)
			dep.triggerFrom(this);
	}
	

	
	public GBlock print() {
		return print("");
	}

	/**
	 * Returns a new pass-through block fed by this one that prints msg and its input on every
	 * compute; callers must use the returned block.
	 */
	public GBlock print(String s) {
		return new UnaryBlock(this){
			String msg;
			{
				msg = s;
			}
			public void compute(){
				this.value = x.value;
				System.out.println(msg + x );
			}
			public String getSymbol() {
				return "Print";
			}
		};
	}
	/**
	 * Drives this block from a new Cyclic with the given period and zero offset.
	 */
	public GBlock cycle(double period) {
		this.setTrig(new Cyclic(period));
		return this;
	}
}
