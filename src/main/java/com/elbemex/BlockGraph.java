/*
 * Builds a block graph from an XML model and runs it, either as a simulation or as C code
 * generation. constructFromXmlElt reads nested ElbemexModel elements into local graphs first, then
 * Block elements into blocks chosen by their class attribute, then Connection elements that wire
 * blocks looked up by id, and last patches adds a tick and triggers. Simulation goes through
 * prepareSimu, initSimu and runTo on a GSynchronousScheduler. Code generation uses a
 * GCodegenScheduler, adds name, type and variable passes, and can write the C text to a file and
 * run it with tcc.
 */
package com.elbemex;

import com.elbemex.codegen.BatchCommand;
import com.elbemex.codegen.ComponentNode;
import com.elbemex.codegen.GCodegenScheduler;
import com.elbemex.modelica.ML_Add;
import com.elbemex.modelica.ML_Const;
import com.elbemex.modelica.ML_Integrator;
import com.elbemex.modelica.ML_Limiter;
import com.elbemex.modelica.ML_Or;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A graph of blocks read from an XML model. Nested ElbemexModel elements become local graphs that
 * blocks can instantiate by class name.
 */
public class BlockGraph {
	public List<GBlock> blocks ;
	public List<BlockGraph> localModels = new ArrayList<BlockGraph>();
	public GScheduler sched ;
	public boolean isMaster = true;
	public String name = "ElbemexUnnamed";
	/**
	 * Shared placeholder operand for factories that need inputs at construction; the actual
	 * sources are attached when Connection elements are read.
	 */
	GBlock dummy = new GBlock() ;
	CompositeBlock composite ;
	SimpleXMLElement xml ; // a local model's element, read again for each block of its class
	/**
	 * Id-to-block index filled only by addBlock; a repeated id replaces the earlier entry while
	 * the list keeps both blocks, and getById returns null for an unknown id.
	 */
	Map<String, GBlock> map = new HashMap<String, GBlock>() ;
	
	public BlockGraph(){
		blocks = new ArrayList<>() ;
	}

	void addBlock(GBlock bk){ blocks.add(bk) ; bk.graph = this ; map.put(bk.id, bk); }
	
	GBlock getById(String id){ return map.get(id); }
	
	//Factory
	public static BlockGraph
	fromStream(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		BlockGraph g = new BlockGraph() ;
		
		g.readStream(in);
		return g;
	}

	
	public static BlockGraph
	fromXmlFile(String filename) throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {
		BlockGraph g = new BlockGraph() ;
		
		g.readXmlFile(filename);
		return g;
	}
	/**
	 * master is false for local models and is passed on to the port factories; the element is kept
	 * so each instance of a local model can be rebuilt from it.
	 */
	public BlockGraph(SimpleXMLElement elt, boolean master) {
		this() ;
		isMaster = master;
		xml = elt;
		constructFromXmlElt(elt);
	}


	BlockGraph readStream(InputStream in) throws ParserConfigurationException, SAXException,
	  IOException{
		
		SimpleXMLElement elt = new SimpleXMLElement(in); 
		return constructFromXmlElt(elt);
	}

	BlockGraph readXmlFile(String filename) throws FileNotFoundException, ParserConfigurationException, SAXException,
		IOException {
		
		File f = new File(filename) ;
		SimpleXMLElement elt ;
		
		// A file on disk takes precedence; otherwise the name is looked up as a classpath
		// resource, and a missing one raises FileNotFoundException.
		if( f.exists() )
			elt = new SimpleXMLElement(f) ;
		else {
			InputStream is = getClass().getClassLoader().getResourceAsStream(filename) ;
			if( is==null ) throw new FileNotFoundException(filename);
			elt = new SimpleXMLElement( is);
		}
				
		return constructFromXmlElt(elt) ;
	
	}

	public BlockGraph constructFromXmlElt(SimpleXMLElement elt) {
		name = elt.attr("name");
		
		// Local models must be read before blocks, because blockFrom resolves unknown class names
		// against localModels; blocks must be registered before connections, which look them up by
		// id.
		for( SimpleXMLElement el : elt.get("ElbemexModel")){
			BlockGraph g = new BlockGraph(el, false) ;
			localModels.add(g);
		}
		
		for( SimpleXMLElement el : elt.get("Block")){
			System.out.println("BLOCK = " + el);
			GBlock bk = blockFrom(el) ;
			addBlock(bk);
		}
			
		
		for( SimpleXMLElement el : elt.get("Connection")){
			System.out.println("CONN = " + el);
			connectFrom(el);
		}
		
		patches();
		return this;
	}


	GBlock blockFrom(SimpleXMLElement elt) {
		String cl = elt.attr("class");
		  String id = elt.attr("id");
		  String n = elt.attr("name");
		  String t = elt.attr("type");
		  
		  // A block without an id is registered under its name.
		  if(id.isEmpty()) id = n;
		  
		  GBlock bk = null ;
		  // Each class name is tested against the whole chain; since the names differ, at most one
		  // branch assigns. Ramp and Saturation values pass through guessValue, so "2" becomes an
		  // Integer and "2.5" a Double.
		  if( cl.equals("Cycle")) bk = Base.cyclic(0.01);
		  if( cl.equals( "Constant")) bk = new GConstant();
		  if( cl.equals("Plus"))bk = Base.plusf(dummy, dummy);
		  if( cl.equals("Minus"))bk = Base.minusf(dummy, dummy);
		  if( cl.equals("Mult"))bk = Base.multf(dummy, dummy);
		  if( cl.equals("Div"))bk = Base.divf(dummy, dummy);
		  if( cl.equals("Or")) bk = Base.or(dummy, dummy);
		  if( cl.equals("Logic")) bk = logic(elt);
		  if( cl.equals("Not")) bk = Base.not(dummy);
		  if( cl.equals("Switch")) bk = Base.switchb(dummy, dummy, dummy);
		  if( cl.equals("Pre")) bk = new Pre();
		  if( cl.equals("Gain")) bk = new Gain();
		  if( cl.equals("Inport")) bk =Base.input("", isMaster);
		  if( cl.equals("Outport")) bk =Base.output("", dummy);
		  if( cl.equals("Convert")) bk = new Conversion() ;
		  if( cl.equals("Waveform") || cl.equals("Scope") ) bk = Base.waveform(dummy) ;
		  if( cl.equals("Ramp")) bk = new Ramp( guessValue(elt.attr("slope")),
				  								guessValue(elt.attr("start")),
				  								guessValue(elt.attr("x0")) ) ;
		  

		  if( cl.equals("Edge")) bk = new Edge() ;
		  if( cl.equals("Sampler")) bk = new Sampler(0.0) ;
		  if( cl.equals("MultiPortSwitch")) bk = new MultiportSwitch() ;
		  if( cl.equals("Saturation")) bk = new Saturation(dummy, 
				  guessValue(elt.attr("min")),
				  guessValue(elt.attr("max")) ) ;
		  if( cl.equals("Integrator")) bk =  new Integrator() ;
		  if( cl.equals("Lt")) bk = Base.ltf(dummy, dummy) ;

		  if( cl.equals("Modelica.Blocks.Interfaces.BooleanInput")) bk = Base.input("", isMaster);
		  if( cl.equals("Modelica.Blocks.Interfaces.RealInput")) bk = Base.input("", isMaster);
		  if( cl.equals("Modelica.Blocks.Logical.Or")) bk = new ML_Or() ;
		  if( cl.equals("Modelica.Blocks.Interfaces.BooleanOutput")) bk =Base.output("", dummy, isMaster);
		  if( cl.equals("Modelica.Blocks.Interfaces.RealOutput")) bk =Base.output("", dummy, isMaster);

		  if( cl.equals("Modelica.Blocks.Logical.Edge")) bk = new Edge() ;
		  if( cl.equals("Modelica.Blocks.Logical.Not")) bk = Base.not(dummy);
		  if( cl.equals("Modelica.Blocks.Logical.Switch")) bk = Base.switchb(dummy, dummy, dummy);

		  if( cl.equals("Modelica.Blocks.Discrete.TriggeredSampler"))bk = new Sampler() ;
		  if( cl.equals("Modelica.Blocks.Math.Add"))bk = new ML_Add() ;
		  if( cl.equals("Modelica.Blocks.Continuous.Integrator"))bk = new ML_Integrator() ;
		  if( cl.equals("Modelica.Blocks.Sources.RealExpression"))bk = new ML_Const();
		  if( cl.equals("Modelica.Blocks.Math.Gain"))bk = new Gain();
		  if( cl.equals("Modelica.Blocks.Nonlinear.Limiter"))bk =
		  new ML_Limiter();

		  //Try to do better !
		  if (bk == null)
			  bk = instanciateLocalGraph(cl) ;
		  
		  // A class matching neither a built-in block nor a local model becomes a plain NaryBlock,
		  // as does a Logic element whose operator is not OR.
		  if( bk == null) bk = new NaryBlock(); //Some mockup


		  // Name and id are set after construction, overriding what a factory assigned, such as
		  // the empty name given to ports.
		  bk.name = n;
		  bk.id = id ;

		  // Types other than Boolean, Real and Integer leave the block's type as constructed.
		  setType(bk, t);
		  createParams(bk, elt);
		  return bk ;

	}
	void connectFrom(SimpleXMLElement elt) {
		// Only the first origin and destination children are used; the origin port is read only
		// for composite blocks.
		SimpleXMLElement orig = elt.get("origin", 0 );
		SimpleXMLElement dest = elt.get("destination", 0) ;
		
		GBlock origBk = getById(orig.attr("block")) ;
		GBlock destBk = getById(dest.attr("block")) ;
		int destPort =  destPort(dest.attr("port"));
		
		//Insert a SingleOutput block for Composite
		if( origBk instanceof CompositeBlock){
			int origPort = ((CompositeBlock) origBk).getOutputIndex(orig.attr("port")) ;
			SingleOutput out = new SingleOutput(origBk, origPort) ;
			out.id = out.name = origBk.name+ "_" + origPort ;
			addBlock(out);
			origBk = out ;
		}
				
		destBk.connectToBlock(origBk, destPort);
	}


	/**
	 * "u" gives 1, "u3" gives 3, "2" gives 2; any other text throws NumberFormatException.
	 */
	int destPort(String dp) {
		String s = dp ;
		if( s.equals("u") ) return 1;
		if( s.startsWith("u")) s = s.substring(1) ;
		return Integer.parseInt(s);
	}


	private void createParams(GBlock bk, SimpleXMLElement elt) {
		for( SimpleXMLElement el : elt.get("parameter")){
			bk.addParam(el.attr("name"), guessValue( el.attr("value")));
			System.out.println("PARAM = " + el) ;
		}
	}


	private void setType(GBlock bk, String t) {
		if( t.equals("Boolean")) bk.type = ScalarType.Bool ;
		if( t.equals("Real")) bk.type = ScalarType.Double ;
		if( t.equals("Integer")) bk.type = ScalarType.Int ;
	}

	/**
	 * Each block of a local model's class gets an inner graph of its own, built again from the
	 * model's element, so each computes from its own inputs.
	 */
	private CompositeBlock instanciateLocalGraph(String classs) {
		// Builds a new graph from the first matching model's stored element, so instances share no
		// blocks; the inner graph is not master and points back to its composite.
		for(BlockGraph g : localModels){
			if(g.name.equals(classs) ){
				CompositeBlock bk = new CompositeBlock();
				System.out.println("MODEL="+g.name + bk );
				bk.bkGraph = new BlockGraph(g.xml, false);
				bk.bkGraph.composite = bk;
				return bk ;
			}
		}
		
		return null ;
	}


	/////Guess the type of the constant from the initial string
	Object guessValue(String val) {
		try{
			return Integer.parseInt(val);
		}
		catch( Exception e ){ 
			try{
				return Double.parseDouble(val);
			}
			catch( Exception e2 ){
				return val;
			}
		}
	}


	/**
	 * Only OR is built; any other operator yields null, leaving blockFrom to its fallbacks.
	 */
	GBlock logic(SimpleXMLElement el) {
		String op = el.attr("Operator");
		if(op.equals("OR")) return Base.or(dummy, dummy);
		return null ;
	}


	//Restitute a bit of semantics to the xml to make it robust
	void patches() {
		if(blocks.isEmpty()) return ;
		//Add a default Cyclic tick if the first block is not one
		GBlock cyc = blocks.get(0);
		if ( ! (cyc instanceof Cyclic)) {
			cyc = Base.cyclic(0.1) ;
			addBlock(cyc) ;
		}
		
		for(GBlock bk : blocks) {
			if(bk.needsTrig() && bk.trig == null && bk != cyc) {
				bk.trig = cyc;
			}
		}
	}

///////
	
	public BlockGraph debug(){return debug(1.0); }
	/**
	 * setDebug needs the scheduler made by prepareSimu, so the calls must run in this order.
	 */
	public BlockGraph debug(double delay){
		prepareSimu().setDebug().initSimu().runTo(delay);
		return this;
	}
///
	public BlockGraph run(){return run(1.0);}
	public BlockGraph run(double delay){
		prepareSimu().initSimu().runTo(delay) ;
		return this;
	}
	/**
	 * Advances a fixed number of steps instead of to a time, and returns the scheduler's value for
	 * "Test".
	 */
	public String run(int steps) {
		System.out.println(("Interpreting: " + name )); 
		
		prepareSimu().initSimu() ;
		
		sched.steps(steps) ;
		String res = sched.get("Test");
		System.out.println(("Result : " + res )); 
		return res ;
	}

	
	/////
	public BlockGraph setDebug() { sched.debugLevel = 1; return this; };
	/**
	 * Each preparation replaces any earlier scheduler; expandNodes runs after the scheduler has
	 * taken the blocks.
	 */
	BlockGraph prepareSimu() {
		sched = new GSynchronousScheduler() ;
		sched.graph = this ;
		sched.setBlocks();
		expandNodes();
		return this ;
	}
	GScheduler initSimu() { sched.initSimu(); return sched;}
	public void terminate() {
		for( GBlock bk : blocks ) bk.terminate();
	}
	void expandNodes(){
		// Repeats until a full pass reports no change; the short-circuit means a pass stops
		// calling expandIn after the first block that changes.
		boolean changed = true ;
		while( changed){
			changed = false ;
			for(GBlock bk  : blocks)
				changed = changed || bk.expandIn(this);
		}
	}
	//////////////////////
	BlockGraph prepareCodegen() {
		// Names are normalized before expansion; types and needed variables are worked out on the
		// expanded blocks.
		sched = new GCodegenScheduler(this) ;
		sched.graph = this ;
		sched.setBlocks();
		normalizeNames() ;
		expandNodes();
		inferTypes() ;
		findVars() ;
		return this ;
		
	}
	private void normalizeNames() {
		for(GBlock bk : blocks)
			bk.normalizeName();
	}
	public ComponentNode codegen(){
		// Runs the code-generating scheduler to time 1.0 and returns the syntax tree it built.
		prepareCodegen().initSimu().runTo(1.0) ;
		return ((GCodegenScheduler) sched).ast;
	}
	public String toC(){
		// sched is null until a preparation has run.
		return sched.toC();
	}
	public void inferTypes(){
		// Within a pass, backwardsInferType runs only when inferType returned false, and both stop
		// after the first change until the next pass.
		boolean change = true;
		while(change){
			change = false;
			for(GBlock bk : blocks)
				change = change || bk.inferType()|| bk.backwardsInferType();
		}
	}
	void findVars() {
		for(GBlock bk : blocks)
			bk.findIfVarIsNeeded() ;
	}
///////////////
	public void setBlock(GBlock bk) {
		if( blocks == null) blocks = new ArrayList<GBlock>();
		if (! blocks.contains(bk)) blocks.add(bk) ;
		bk.sched = sched ;
		bk.gatherAllBlocksIn(blocks);
		connectAll();
	}
	public void setBlocks(List<GBlock> bks) {
		if( blocks == null) blocks = new ArrayList<GBlock>();
		for( GBlock bk : bks){
			if (! blocks.contains(bk))
				blocks.add(bk);
			bk.sched = sched ;
			bk.gatherAllBlocksIn(blocks);
		}
		connectAll();
	}
	public void  connectAll(){
		// Every block's dependents are cleared before any reconnect, so repeated calls do not
		// accumulate links; causal levels restart at 0 for sortBlocks to raise.
		for(GBlock ac : blocks)
			ac.clearDependents();
		for(GBlock ac : blocks){
			ac.connectDependents();
			ac.causalLevel = 0;
		}
		//Propagate causal level
		sortBlocks() ;
		
	}

	void sortBlocks() {
		boolean change = true ;
		while( change ) {
			change = false ;
			for(GBlock ac : blocks){
				// |= does not short-circuit, so every block propagates on every pass until a pass
				// changes nothing.
				change |= ac.propagateCausality();
			}
		}
	}
	public void codegen2file() throws Exception{
	    // The try closes the writer even when writing fails.
	    try (BufferedWriter fichier = new BufferedWriter ( new FileWriter(cFilename()))) {
	    	fichier.write(codegen().toC());
	    }
	}
	
	/**
	 * The folder of the C and error files and the tcc command are the system properties
	 * elbemex.cdir and elbemex.tcc.
	 */
	private String cDir() {
		String dir = System.getProperty("elbemex.cdir", "C:\\tmp\\") ;
		// The folder is created on each call if it does not exist.
		new File(dir).mkdirs() ;
		return dir ;
	}

	private String cFilename() {
		return new File(cDir(), name + ".c").getPath() ;
	}

	public String execCCode() throws Exception{
		StringWriter  wout = new StringWriter();
		String tcc = System.getProperty("elbemex.tcc", "libs\\tcc\\tcc.exe") ;
		try (PrintWriter werr = new PrintWriter(new File(cDir(), "err"))) {
			// Runs tcc with the harness macro defined on the file codegen2file wrote; the text
			// collected in wout is returned, and werr writes to the err file.
			BatchCommand.execute( tcc + " -Dharness -run " + cFilename(), new PrintWriter(wout), werr);
		}
		String s = wout.toString() ;
		wout.close();
		return s;
	}
	public String runC() throws Exception{
		System.out.println(("Generating C code for: " + name )); 
		codegen2file();
		System.out.println(("Running C code for: " + name )); 
		String res = execCCode() ;
		System.out.println(("Result : " + res )); 
		return res ;
	}

	public void printStatsOn(PrintWriter ws) {
		// Prints CANStats reports, then event-chain latency rows, then event-chain waveform rows.
		for( GObject bk : blocks){
			if( bk instanceof CANStats )
				((CANStats) bk).printStatsOn(ws);
		}
			
		ws.printf("\nChainId;Min;Avg;Max;#Count");
		for (GObject bk : blocks) {
			if( bk instanceof EventChainBlock1){
				((EventChainBlock1) bk).printStatsOn(ws);
			}
		}
		ws.printf("\n\nName;Time;Event1;Event2;Event3;Event4\n");
		for( GObject bk : blocks){
			if( bk instanceof EventChainWaveForm )
				((EventChainWaveForm) bk).printOn(ws);
		}
		
		
	}
	
	
}
