/*
 * Drives a BlockGraph's scheduler and tracks a coarse simulation state code through the state
 * field. A caller first uses a setup overload, which prepares the graph and sets state to
 * SIMULATION_PREPARE. The caller then uses init before running, stepping or pausing. Every call
 * that reaches the scheduler goes through sched(), so it throws NullPointerException while graph
 * is still null. Scenarios are held in a list that the text readers merge into by name.
 * runScenario hands this object to the scenario, so scenario commands act through this API.
 */
package com.elbemex;

import com.elbemex.scenario.Scenario;
import com.elbemex.scenario.ScenarioReader;
import com.elbemex.views.Signal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ElbemexSimulatorAPIImpl implements ElbemexSimulatorAPI{

	public static final int SIMULATION_INITIALIZED = 0;
	public static final int SIMULATION_RUNNING = 1;
	public static final int SIMULATION_STEPPING = 2;
	public static final int NO_SIMULATION = 3;
	public static final int SIMULATION_PREPARE = 4;
	public static final int SIMULATION_TERMINATE = 5;


	//etat de la simulation :
	// - 0 : simulation arretee (initialisee)
	// - 1 : simulation en cours
	// - 2 : mode pas-a-pas en cours
	// - 3 : pas d'initialisation
	// - 4 : simulation en cours de preparation
	// - 5 : simulation terminee
	private int state=NO_SIMULATION;

	public void setState(int state){
		this.state=state;
	}

	public BlockGraph graph;

	private List<Scenario> scenarios = new ArrayList<Scenario>();

	//----------------------

	GScheduler sched(){
		// The scheduler is owned by the graph, so replacing graph through setup also switches the
		// scheduler used by every method below.
		return graph.sched;
	}
	public void syncToRealTime(boolean rt){
		sched().setRealTime(rt);
	}


	public int getState() {
		return state;
	}
	
	/**
	 * The state becomes SIMULATION_TERMINATE only after the scheduler has paused and terminated
	 * all blocks.
	 */
	public String end(){
		sched().terminate();
		state=SIMULATION_TERMINATE;
		return "";
	}

	public GBlock getBlockNamed(String qualifiedPortName){
		return sched().getBlockNamed(qualifiedPortName);
	}
	public String get(String qualifiedPortName)
	{
		return sched().get(qualifiedPortName);
	}

	public int getStep(){
		return sched().stepCount();
	}

	public double getTime(){
		return sched().time();
	}

	public String init(){
		sched().initSimu();
		state=SIMULATION_INITIALIZED;
		return "";
	}
	
	/**
	 * SIMULATION_STEPPING is visible only while the synchronous steps call runs; afterwards the
	 * state returns to SIMULATION_INITIALIZED whatever happened.
	 */
	public String nstep(int n){
		state=SIMULATION_STEPPING;
		sched().steps(n); 
		state=SIMULATION_INITIALIZED;
		return "";
	}

	public String pause(){
		sched().pause(); 
		state=SIMULATION_INITIALIZED;
		return "";
	}

	public void debug(int level){
		sched().debugLevel=level; 
	}

	/**
	 * The span of 1e10 time units is added to the current time, so in practice the run lasts until
	 * events run out or a pause stops it.
	 */
	public String run(){
		state=SIMULATION_RUNNING;
		return runduring(1e10);
	}
	/**
	 * The duration is relative. For example, at time 2.0 runduring(3) runs the scheduler up to
	 * 5.0.
	 */
	public String runduring(double t){ //temps de simulation relatif 
		state=SIMULATION_RUNNING;
		sched().runTo(t+getTime()); 
		// If end() set SIMULATION_TERMINATE during the run, that state is kept instead of being
		// overwritten.
		if( state != SIMULATION_TERMINATE )
			state=SIMULATION_INITIALIZED;
		return "";
	}

	public String runto(double t){ //temps de simulation absolu
		state=SIMULATION_RUNNING;
		sched().runTo(t);
		state=SIMULATION_INITIALIZED;
		return"";
	}

	/**
	 * Double.valueOf is tried first, so "3" is stored as 3.0. Text that is not a number falls
	 * through to Boolean.valueOf, which gives true only for "true" in any case and false
	 * otherwise. The method returns null on success and an error message when the name is unknown.
	 */
	public String set(String portname, String val){ 
		GBlock bk=sched().getBlockNamed(portname);
		if(bk!=null){
			try{
				try{
					bk.value=Double.valueOf(val);
				}catch(Exception e){
					try{
						bk.value=Integer.valueOf(val);
					}catch(Exception ebis){
						bk.value=Boolean.valueOf(val);
					}
				}
		}catch(Exception e){e.printStackTrace();}

		}
		else {
			String msg="No block named "+portname;
			System.err.println(msg);
			return msg;
		}
		return null;
	}
 
	public ElbemexSimulatorAPI setup(InputStream is, String elbemexModelName) {			
		
	//TODO utiliser is...
    try {

            // The graph is always read from this fixed XML file. The elbemexModelName argument
            // only names the optional scenario file.
            this.graph= BlockGraph.fromXmlFile("ControllerModelica.xml");
            
                // For a model name "m", scenarios are read from "m.isn" when that file exists. If
                // it does not, setup goes on without scenarios.
                File modelFile = new File(elbemexModelName+".isn");
                if (modelFile.exists())
                {
                	try (BufferedReader reader = new BufferedReader(new FileReader(modelFile))) {
                		defineScenarios(reader);
                	}
                }
            
    } catch (FileNotFoundException e1) {
            e1.printStackTrace();
    } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
    } catch (SAXException e1) {
            e1.printStackTrace();
    } catch (IOException e1) {
            e1.printStackTrace();
    }
		// A model that could not be loaded leaves no graph to prepare.
		if (this.graph == null)
			throw new IllegalStateException("cannot load ControllerModelica.xml");
		// Load errors are only printed, so this point is reached with a graph as long as the XML
		// parse produced one.
		this.graph.prepareSimu();
		state = SIMULATION_PREPARE;
		return this;
	}
    public  ElbemexSimulatorAPI setup(BlockGraph gr) {			
        this.graph=gr;
        this.graph.prepareSimu();
        state=SIMULATION_PREPARE;
        return this;
	}

	public String step(){
		sched().step();
		return "";
	}

	/**
	 * Only the first block whose name matches is wrapped by Base.waveform, and the result is added
	 * to the graph. An unknown name returns null.
	 */
	public GObject record(String bkname){ 
		for (GBlock bk:graph.blocks)
			if (bk.getName().equals(bkname)){
				GBlock w=Base.waveform(bk);
				graph.setBlock(w);
				return w;
			}
		return null;
	}
	/**
	 * bk must be a WaveformBlock, or a ClassCastException is thrown. Only the first of its signals
	 * is returned.
	 */
	public Signal getRecordTrace(GObject bk){
		return ((WaveformBlock) bk).getSignals().get(0);
	}

	public void printStatsOn(PrintWriter ws) {
		graph.printStatsOn(ws);
	}
	
	/**
	 * The lookup is a linear search that returns the first match. A null name or a missing name
	 * prints a message and returns null.
	 */
	public Scenario getInternalScenario(String name)
	{
		if (name == null) {
			System.err.println("cannot find scenario "+name);
			return null;
		}
		for (Scenario scenario:scenarios) {
			if (name.equals(scenario.getName())) {
				return scenario;
			}
		}
		System.err.println("cannot find scenario "+name);
		return null;
	}
	
	/**
	 * Each command is followed by a newline, so the commands ["run", "end"] give "run\nend\n".
	 */
	public String getScenario(String name)
	{
		Scenario scenario = getInternalScenario(name);
		if (scenario != null) {
			StringBuffer buffer=new StringBuffer();
			List<String> commands = scenario.getCommands();
			for (String cmd:commands) {
				buffer.append(cmd);
				buffer.append("\n");				
			}
			return buffer.toString();
		}
		return null;
	}
	
	public String[] getScenarios() {
		List<String> scenariosName=new ArrayList<String>();
		for (Scenario scenario:scenarios) {
			scenariosName.add(scenario.getName());
		}
		return scenariosName.toArray(new String[scenariosName.size()]);
	}
	
	public void defineScenarios(String text) {
		try {
			defineScenarios(new StringReader(text));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A scenario whose name is already known keeps its place in the list but has its commands
	 * replaced. Any other scenario is appended. A name repeated within the same text therefore
	 * ends with the commands of its last occurrence. Each new name also prints the lookup's
	 * "cannot find" message.
	 */
	public void defineScenarios(Reader stream) throws IOException {
		List<Scenario> readScenarios = ScenarioReader.read(stream);
		for(Scenario readScenario:readScenarios)
		{
				Scenario scenario = getInternalScenario(readScenario.getName());
				if (scenario != null) {
					// a scenario with the same name already exists: replace its commands
					scenario.getCommands().clear();
					scenario.setCommands(readScenario.getCommands());
				} else {
					scenarios.add(readScenario);
				}			
		}
	}
	
	/**
	 * An unknown name does nothing beyond the message printed by the lookup.
	 */
	public void runScenario(String name){
		Scenario scenario = getInternalScenario(name);
		if (scenario != null) {
			scenario.run(this);
		}
	}

	public BlockGraph getBlockGraph() {
		return graph;
	}
}
