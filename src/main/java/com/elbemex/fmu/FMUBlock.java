/*
 * Wraps an FMU archive as a simulation block. The constructor unpacks the archive into a temporary
 * folder named after the file. It then reads modelDescription.xml into start and stop times,
 * counts, and an ordered list of input and output variables, and loads a .dll found under
 * binaries. initSimu, compute and terminate call native FMI functions named with the model
 * identifier and an underscore, using either model exchange with an explicit Euler integrator and
 * event checks, or co-simulation through fmiDoStep. The model instance, time, status and state
 * arrays are shared across these calls, so initSimu must run before compute and terminate.
 */
package com.elbemex.fmu;

import com.elbemex.GBlock;
import com.elbemex.GConstant;
import com.elbemex.GObject;
import com.elbemex.NaryBlock;
import com.elbemex.SimpleXMLElement;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class FMUBlock extends NaryBlock
{
	/**
	 * Native library handle built by loadDLL in the constructor; every FMI call goes through it.
	 */
	private FMULibrary fmuLibrary;

	public FMULibrary getFmuLibrary() {
		return fmuLibrary;
	}

	public void setFmuLibrary(FMULibrary fmuLibrary) {
		this.fmuLibrary = fmuLibrary;
	}

	private String fmuFileName;
	/**
	 * Inputs and outputs in the order they appear in modelDescription.xml; the input and output
	 * index lookups count positions within this list, so that order matters.
	 */
	private List<FMUIO> fmuIOs;
	private static final String causality = "causality";
	/**
	 * Passed as the logging flag to fmiInstantiateModel and fmiInstantiateSlave.
	 */
	private static final int DEBUG = 1;// 1 = Log
	/**
	 * modelName followed by an underscore, prepended to every native function name.
	 */
	private String prefix;
	private String modelName;
	private String GUID;
	/**
	 * Handle returned by instantiation; null before initSimu, when instantiation returns null, and
	 * after a complete terminate.
	 */
	private Pointer modelInstance;
	private int nbContinuousStates;
	private int nbEventIndicators;
	private double tStart;
	private double tEnd;
	/**
	 * Last FMI status code; each call site compares it with fmiWarning and abandons the rest of
	 * the method when it is higher.
	 */
	private Short status;
	private double stepSize;
	/**
	 * Filled by fmiInitialize and fmiEventUpdate; only created in model-exchange mode, where
	 * compute and runStandAlone read its termination and time-event fields.
	 */
	private FmiEventInfo fmiEventInfo;
	/**
	 * Current simulation time, starting at tStart and advanced by compute.
	 */
	private double time;
	/**
	 * Native int buffer in which fmiCompletedIntegratorStep reports whether an event is needed
	 * after the step.
	 */
	private Pointer stepEvent;
	public double[] xdot;
	public double[] x;
	public double[] z; // Values of the event indicators at the current time.
	public double[] prez; // Values of the event indicators at the previous time.
	private String tempDir;
	
	
	
	public static int getDebug() {
		return DEBUG;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getModelName() {
		return modelName;
	}

	public String getGUID() {
		return GUID;
	}

	public Pointer getModelInstance() {
		return modelInstance;
	}

	public int getNbContinuousStates() {
		return nbContinuousStates;
	}

	public int getNbEventIndicators() {
		return nbEventIndicators;
	}

	public double gettStart() {
		return tStart;
	}

	public double gettEnd() {
		return tEnd;
	}

	/**
	 * Output variables only, in description order; their count decides whether compute publishes a
	 * list of readings.
	 */
	private List<FMUIO> nbOuputs = new ArrayList<FMUIO>();

	/**
	 * Per-output blocks supplied through setSingleOutputs; findOutputBlock indexes into it by
	 * output position.
	 */
	private ArrayList<GBlock> outputs;

	/**
	 * Chooses co-simulation through fmiDoStep over model exchange with the built-in Euler
	 * integrator.
	 */
	private boolean isCoSimu;

	
	
	/**
	 * Order matters: the archive must be unpacked before the description and DLL can be found, and
	 * a missing DLL throws FileNotFoundException; isCoSimu is only read from initSimu on.
	 */
	public FMUBlock(String fmuFileName, boolean isCoSimu) throws FileNotFoundException
	{
		this.fmuFileName = fmuFileName;
		extractFMU();// TODO : time it ?
		parseFMIModelDescription();// TODO : time it ?
		fmuLibrary = loadDLL();// TODO : time it ?
		this.isCoSimu = isCoSimu;
	}
	
	/**
	 * Copies in 1024-byte chunks until read reports end of stream, then closes both streams, so
	 * callers must not reuse them.
	 */
	public static final void copyInputStream(InputStream in, OutputStream out)
		throws IOException
	{
		byte[] buffer = new byte[1024];
		int len;

		while ((len = in.read(buffer)) >= 0)
		{
			out.write(buffer, 0, len);
		}

		in.close();
		out.close();
	}

	// TODO : remove copy of unused binaries (for 32/64 bits)
	@SuppressWarnings("resource")
	public void extractFMU()
	{
		try
		{
			// IOExceptions are printed, not rethrown, so later steps see whatever was extracted
			// before the failure.
			String parent = getTempDir();
			File file = new File(parent);
			if (!file.exists())
			{
				file.mkdir();
			}
			// The trailing separator stops a sibling folder whose name merely starts with the same
			// text from passing the containment check below.
			String parentPath = file.getCanonicalPath() + File.separator;

			ZipFile zipFile = new ZipFile(fmuFileName);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			while (entries.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) entries.nextElement();

				// Skip entries that would be written outside the extraction directory
				if (!new File(parent + "/" + entry.getName()).getCanonicalPath()
						.startsWith(parentPath))
				{
					continue;
				}

				if (entry.isDirectory())
				{
					// Assume directories are stored parents first then
					// children.
					(new File(parent + "/" + entry.getName())).mkdir();
					continue;
				}
				// Parent folders are created for each file even when their directory entries are
				// missing or come later in the archive.
				File parentFile = new File(parent + "/" + entry.getName())
						.getParentFile();
				if (!parentFile.exists())
				{
					parentFile.mkdirs();
				}
				copyInputStream(zipFile.getInputStream(entry),
						new BufferedOutputStream(new FileOutputStream(parent
								+ "/" + entry.getName())));
			}

			zipFile.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}
	
	public FMULibrary loadDLL() throws FileNotFoundException
	{
		// A null path means no binaries folder was found.
		String dllPath = findDLLPath();
		if (dllPath == null)
		{
			throw new FileNotFoundException("DLL NOT FOUND !!");
		}
		return new FMULibrary(dllPath);
	}

	/**
	 * Takes the first listed subfolder of a top-level binaries folder and returns the first file
	 * there whose name contains .dll; listing order comes from the file system, and null is
	 * returned when no binaries folder exists.
	 */
	private String findDLLPath()
	{
		// binaries directory contains 32/64 information (win32,win64)
		File[] files = new File(getTempDir()).listFiles();
		for (File file : files)
		{
			if (file.isDirectory() && "binaries".equals(file.getName()))
			{
				File[] listFiles = file.listFiles();
				// winXX (32/64)
				File[] listFiles2 = listFiles[0].listFiles(new FileFilter()
				{

					@Override
					public boolean accept(File pathname)
					{
						return pathname.getName().contains(".dll");
					}
				});
				return listFiles2[0].getAbsolutePath();
			}
		}
		return null;
	}

	public void parseFMIModelDescription() 
	{
		// Parse failures are printed and leave the fields at their defaults.
		String xmlFileName = getTempDir() + "/" + "modelDescription.xml";
		try
		{
			SimpleXMLElement xml = new SimpleXMLElement(new File(xmlFileName));
			
			modelName = xml.attr("modelIdentifier");
			prefix = modelName + "_";
			GUID = xml.attr("guid");
			
			// A non-numeric count throws NumberFormatException, which is not among the caught
			// exceptions.
			nbContinuousStates = Integer.valueOf(xml.attr("numberOfContinuousStates"));
			nbEventIndicators = Integer.valueOf(xml.attr("numberOfEventIndicators"));
			
			// <DefaultExperiment startTime="0" stopTime="10"/>
			SimpleXMLElement defaultExperiment = xml.xpath("//DefaultExperiment");
			// Without DefaultExperiment the run spans 0 to 10; with it, startTime is always
			// parsed, and an empty stopTime also gives 10.
			if(!defaultExperiment.isEmpty())
			{
				tStart = Double.valueOf(defaultExperiment.get(0).attr("startTime"));
				String attr = defaultExperiment.get(0).attr("stopTime");
				if(!"".equals(attr)){
					tEnd = Double.valueOf(attr);
				}else{
					tEnd = 10;
				}
			} else {
				// At last defaults values
				tStart = 0;
				tEnd = 10;
			}

			SimpleXMLElement sv = xml.xpath("//ScalarVariable"); // <ScalarVariable name ... > * M
			
			// Each ScalarVariable whose causality is input or output becomes an FMUIO holding
			// name, direction, valueReference and type tag; other causalities are ignored.
			for (SimpleXMLElement elt : sv) {
				String attr = elt.attr("name");
				
				
				// Input
				if("input".equals(elt.attr("causality"))){
					//  <Real or <Integer ...> * 1
					SimpleXMLElement childrens = elt.children();

					// Stays empty when no Real, Integer, Boolean, Enumeration or String child
					// exists.
					String childTypeName = "";
					// Warning : We get multiple childrens but only get the first one
					for (SimpleXMLElement child : childrens) {
						if("Real".equals(child.getName()) 
								|| "Integer".equals(child.getName())
								|| "Boolean".equals(child.getName()) 
								|| "Enumeration".equals(child.getName())
								|| "String".equals(child.getName())
								  ){
							childTypeName = child.getName();
							break;// Break because of the warning ^
						}
					}
					getFmuIOs().add(
							new FMUIO(attr, true,
									Integer.valueOf(elt.attr("valueReference")),
									childTypeName));
				}
				//Output
				if("output".equals(elt.attr("causality"))){
					//  <Real or <Integer ...> * 1
					SimpleXMLElement childrens = elt.children();

					String childTypeName = "";
					for (SimpleXMLElement child : childrens) {
						if("Real".equals(child.getName()) 
								|| "Integer".equals(child.getName())
								|| "Boolean".equals(child.getName()) 
								|| "Enumeration".equals(child.getName())
								|| "String".equals(child.getName())
								  ){
							childTypeName = child.getName();
							break;
						}
					}
					FMUIO fmuio = new FMUIO(attr, false,
									Integer.valueOf(elt.attr("valueReference")),
									childTypeName);
					getFmuIOs().add(fmuio);
					// Outputs go into both lists, inputs only into fmuIOs.
					nbOuputs.add(fmuio);
				}
			}

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public List<FMUIO> getNbOuputs() {
		return nbOuputs;
	}

	
	/**
	fmiInstantiateModel / fmiInstantiateSlave, ...
	 */
	@Override
	public void initSimu()
	{
		// Model exchange instantiates the model, sets the start time and initializes it, then
		// sizes the state and derivative arrays from the description counts. Co-simulation
		// instantiates a slave and initializes it over the start-to-stop interval. Any early
		// return skips every later assignment.
		super.initSimu();
		
		if(!isCoSimu){
			modelInstance = (Pointer) fmuLibrary.callFunction(
					getPrefix() + "fmiInstantiateModel", Pointer.class,
					new Object[] { getModelName(), getGUID(),
							new FmiCallbackFunctions(), getDebug() });
			if (modelInstance != null)
			{
				// @param /time/ Contains the start value of time
				time = gettStart();
				status = (Short) fmuLibrary
						.callFunction(getPrefix() + "fmiSetTime", Short.class,
								new Object[] { modelInstance, time });
				if (status > FmiStatus.fmiWarning)
				{
					return;
				}
				fmiEventInfo = new FmiEventInfo();
				// TODO : true or false ?
				fmiEventInfo.setAutoSynch(true);
				status = (Short) fmuLibrary.callFunction(getPrefix()
						+ "fmiInitialize",
						Short.class, new Object[] { modelInstance, Boolean.FALSE,
								0.0, fmiEventInfo });// TODO : Boolean ? ,0 ? 0.0?
				if (status > FmiStatus.fmiWarning)
				{
					return;
				}
				// TODO set time only if fmiInitialize is a success ?
				if (fmiEventInfo.terminateSimulation > 0)
				{
					// If the model asks to stop during initialization, the end time is pulled to
					// the current time, so runStandAlone's loop never starts.
					settEnd(time);
				}
				// Fixed Euler step; with tStart 0 and tEnd 10 that is 100 steps unless time events
				// shorten some.
				stepSize = .1;
				x = new double[getNbContinuousStates()];
				xdot = new double[getNbContinuousStates()];
				stepEvent = new IntByReference(0).getPointer();
				int nbEventIndicators = getNbEventIndicators();
				// With no event indicators, z and prez stay null and compute's indicator loops run
				// zero times.
				if (nbEventIndicators > 0)
				{
					z = new double[nbEventIndicators]; 
					// Values of the event indicators at the current time.
					prez = new double[nbEventIndicators]; 
					// Values of the event indicators at the previous time.
				}
			}
		}else{
			
			// The slave receives a by-value co-simulation callback structure and the same logging
			// flag.
			modelInstance = (Pointer) fmuLibrary.callFunction(
					getPrefix() + "fmiInstantiateSlave", Pointer.class,
					new Object[] { getModelName(), getGUID(),
							"" ,"", 10, 1, 0, new FmiCallbackFunctionCoSim(),getDebug() 
							});
			if (modelInstance != null)
			{
				time = gettStart();
				status = (Short) fmuLibrary.callFunction(
					    getPrefix() + "fmiInitializeSlave", Short.class, new Object[] { 
						   modelInstance,
						   gettStart(), // Start Time
						   0, // 1 if end Time is define
						   gettEnd() // Stop Time (If defined)
						   });
				if (status > FmiStatus.fmiWarning)
				{
					return;
				}
			}

			// TODO : initialiser les valeurs d'entr√©e
			stepSize = 0.01;
		}
	}

	@Override
	public void compute()
	{
		// Model exchange does one explicit Euler step: read states and derivatives, clamp the new
		// time to tEnd or an earlier pending time event, write the integrated states back, then
		// call fmiEventUpdate if a step, time or state event fired. Co-simulation hands the step
		// to the FMU. Both paths then read the outputs.
		super.compute();
		
		if(!isCoSimu){
			// Assume continuous system
			if (fmiEventInfo.terminateSimulation > 0)
			{
				// Stop the simulation
				System.out.println("FIN de la simulation");
				return;
			}
			status = (Short) fmuLibrary.callFunction(getPrefix()
					+ "fmiGetContinuousStates",
					Short.class, new Object[] { modelInstance, x,
							getNbContinuousStates() });
			if (status > FmiStatus.fmiWarning)
			{
				return;
			}
			
			status = (Short) fmuLibrary.callFunction(getPrefix()
					+ "fmiGetDerivatives",
					Short.class, new Object[] { modelInstance, xdot,
							getNbContinuousStates() });
			// TODO Boucler if the states are inputs but not keep on the outputs
			if (status > FmiStatus.fmiWarning)
			{
				return;
			}
			double tPre = time;
			// Example: time 9.95, step 0.1 and tEnd 10 give 10; a time event due at 9.98 pulls it
			// back to 9.98, so dt becomes 0.03.
			time = Math.min(time + stepSize, gettEnd());
			boolean timeEvent = fmiEventInfo.upcomingTimeEvent > 0;
			double nextEventTime = fmiEventInfo.nextEventTime;
			timeEvent = timeEvent && nextEventTime <= time;
			if (timeEvent)
			{
				time = nextEventTime;
			}
	
			double dt = time - tPre;
			status = (Short) fmuLibrary.callFunction(getPrefix() + "fmiSetTime",
					Short.class, new Object[] { modelInstance, time });
			if (status > FmiStatus.fmiWarning)
			{
				return;
			}
	
			// Explicit Euler step
			for (int i = 0; i < getNbContinuousStates(); i++)
			{
				// Each state moves by its derivative times dt, e.g. 1.0 + (-2.0) * 0.1 = 0.8,
				// overwriting x in place.
				double value = x[i] + xdot[i] * dt;// TODO : edit values into
													// variable
				x[i] = value;
			}
			status = (Short) fmuLibrary.callFunction(getPrefix()
					+ "fmiSetContinuousStates",
					Short.class, new Object[] { modelInstance, x,
							getNbContinuousStates() });
			if (status > FmiStatus.fmiWarning)
			{
				return;
			}
	
			status = (Short) fmuLibrary.callFunction(getPrefix()
					+ "fmiCompletedIntegratorStep",
					Short.class, new Object[] { modelInstance, stepEvent });
			if (status > FmiStatus.fmiWarning)
			{
				return;
			}
	
			boolean stateEvent = false;
			// oldZ and z are the same array, so the last indicator values are copied into prez
			// before fmiGetEventIndicators overwrites z.
			double[] oldZ = z;
			if (z != null && prez != null)
			{
				for (int i = 0; i < nbEventIndicators; i++)
				{
					prez[i] = oldZ[i];
				}
			}
			double[] prevZ = prez;
			status = (Short) fmuLibrary.callFunction(getPrefix()
					+ "fmiGetEventIndicators",
					Short.class, new Object[] { modelInstance, z,
							nbEventIndicators });
			if (status > FmiStatus.fmiWarning)
			{
				return;
			}
	
			// A sign change of an event indicator means a state event
			double[] newZ = z;
			for (int i = 0; i < nbEventIndicators; i++)
			{
				// A state event is any indicator whose sign flips, e.g. 0.3 then -0.1 gives a
				// negative product; a value of exactly 0, as in the freshly allocated prez on the
				// first step, never counts.
				stateEvent = stateEvent
						|| (prevZ[i] * newZ[i] < 0.0 ? true : false);
			}
	
			// The step-event flag is taken from the buffer filled by fmiCompletedIntegratorStep.
			if (timeEvent || stateEvent || stepEvent.getShort(0) > 0)
			{
				status = (Short) fmuLibrary.callFunction(getPrefix()
						+ "fmiEventUpdate",
						Short.class, new Object[] { modelInstance, 0,
								fmiEventInfo });
				if (status > FmiStatus.fmiWarning)
				{
					return;
				}
			}
		}else{
			// Steps from the current time over stepSize; the local time advances only when the
			// status is at or below fmiWarning.
			status = (Short) fmuLibrary.callFunction(getPrefix() + "fmiDoStep",
					Short.class, new Object[] { modelInstance, time, stepSize, 1});
			if (status > FmiStatus.fmiWarning)
			{
				return;
			}
			time += stepSize;
		}
		
		// Read output values
		ArrayList<Object> vList = new ArrayList<Object>();
		int ind = 0;
		// Outputs are read in description order, and null readings are skipped; with more than one
		// declared output, value becomes the list of those readings.
		for (FMUIO fmuio : getFmuIOs()) {
			if(!fmuio.isInput()){
				Object fmuValue = fmuio.getValue(this);
				if(fmuValue != null){
					if(getNbOuputs().size()>1){
						vList.add(fmuValue);
					}
					ind++;
				}
			}
		}
		if(getNbOuputs().size()>1){
			value = vList;
		}else{
			if(vList.size() != 0){
				value = vList.get(0);
			}
		}
	}

	@Override
	public void triggerFrom(GBlock bk) {
		// A disabled block ignores triggers, and the enable input never schedules it. Otherwise it
		// schedules itself when it has no trig input or the sender is trig. The sender's position
		// in inputs then picks the FMU input variable that receives the sender's current value.
		if ((this.enable != null) && !(((Boolean)this.enable.value)))
			return; // TODO: se trigger quand m¨me? hors schedule
		if (this.enable == bk)
			return;
		if ((this.trig == null) || (this.trig == bk))
			this.sched.trigger(this);
		
		// indexOf is -1 for a block not in inputs, which findFMUIO maps to null, so nothing is
		// written.
		int indexOf = inputs.indexOf(bk);
		FMUIO findFMUIO = findFMUIO(indexOf);
		if(findFMUIO != null){
			Object inputValue = bk.value();
			findFMUIO.setValue(this, inputValue);
			findFMUIO.getValue(this);// TODO : remove this line test
			bk.print();
		}
	}
	
	// index : input index
	private FMUIO findFMUIO(int indexOf) {
		// Counts positions among input variables only, skipping outputs; e.g. with variables in,
		// out, in, index 1 returns the second input.
		int cpt = 0;
		for (FMUIO fmuio : getFmuIOs()) {
			if(fmuio.isInput()){
				if(cpt == indexOf){
					return fmuio;
				}
			}
			if(fmuio.isInput()){
				cpt++;
			}
		}
		return null;
	}

	@Override
	public void terminate()
	{
		// Co-simulation terminates, resets and frees the slave; model exchange terminates and
		// frees the model instance. A status above fmiWarning ends teardown early with
		// modelInstance still set.
		super.terminate();
		if(isCoSimu){
			// TODO : if(node not activated(!onClock)) so stop
			status = (Short) fmuLibrary.callFunction(getPrefix()
					+ "fmiTerminateSlave",
					Short.class, new Object[] { modelInstance });
			if(status > FmiStatus.fmiWarning ){
				return;
			}
			
			// TODO : if(node not activated(!onClock)) so stop
			status = (Short) fmuLibrary.callFunction(getPrefix()
					+ "fmiResetSlave",
					Short.class, new Object[] { modelInstance }); 
			if(status > FmiStatus.fmiWarning ){
				return;
			}
			
			status = (Short) fmuLibrary.callFunction(getPrefix()
					+ "fmiFreeSlaveInstance",
					Short.class, new Object[] { modelInstance }); 
			modelInstance = null;
		}else{
			status = (Short) fmuLibrary.callFunction(getPrefix()
					+ "fmiTerminate", Short.class,
					new Object[] { modelInstance });
			if (status > FmiStatus.fmiWarning)
			{
				return;
			}
	
			// A null return type makes FMULibrary invoke the function without reading a result.
			fmuLibrary.callFunction(getPrefix() + "fmiFreeModelInstance", null,
					new Object[] { modelInstance });
			modelInstance = null;
		}
	}
	
	public List<FMUIO> getFmuIOs() {
		// Created lazily so the description parser can append to it during construction.
		if(fmuIOs == null){
			fmuIOs = new ArrayList<FMUIO>();
		}
		return fmuIOs;
	}

	
	public void settEnd(double time)
	{
		this.tEnd = time;
	}
	
	// Initialization
	// Compute
	// Terminate
	
	public void runStandAlone() 
	{
		// Runs a whole simulation without a scheduler: initialize, step and print until time
		// reaches tEnd (model exchange also stops when the FMU requests termination), then
		// terminate.
		initSimu();
		if(isCoSimu){
			while(time < gettEnd())
			{
				compute();
				// Keep print - no warning
				print("");
			}
		}else{
			while ((time < gettEnd()) && fmiEventInfo.terminateSimulation <= 0)
			{
				compute();
				// Keep print - no warning
				print("");
			}
		}
		terminate();
	}

	private String getTempDir()
	{
		// Computed once from the FMU file name with .fmu removed, e.g. model.fmu gives a folder
		// named model under a fixed temp root, created with its parents if missing.
		if (tempDir == null)
		{
			String baseName = new File(fmuFileName).getName().replace(".fmu",
					"");
			tempDir = "c:/temp/" + baseName;
			File file = new File(tempDir);
			if (!file.exists())
			{
				file.mkdirs();
			}
		}
		return tempDir;
	}

	/**
	 * Pads inputs with zero-valued constant blocks up to index, inserts the block (or a constant
	 * wrapping a plain value) at index, then removes the entry pushed to index + 1. Example: with
	 * one input and index 2, positions 1 and 2 are padded, the new block goes in at 2, and the old
	 * placeholder now at 3 is dropped, leaving three inputs.
	 */
	public GObject addInput(Object bk, int index)
	{
		// Fill missing inputs with constant placeholders
		for (int i = inputs.size(); i <= index; i++)
		{
			inputs.add(i, new GConstant().init(0.).cycle(0.01));
		}
		if (bk instanceof GBlock)
		{
			inputs.add(index, (GBlock) bk);
		}
		else
		{
			inputs.add(index, new GConstant().init(bk));
		}
		inputs.remove(index + 1);
		return this;
	}

	/**
	 * Output block for the named output
	 * 
	 * @param sourceName
	 * @return
	 */
	public GBlock findOutputBlock(String sourceName)
	{
		// The outputs list must follow description order, because getOutputIndex counts output
		// variables only; an unknown name yields the output count as the index.
		return outputs.get(getOutputIndex(sourceName));
	}

	/**
	 * NOTE : returns the number of outputs if the name is not found
	 * 
	 * @param destinationName
	 * @return
	 */
	public int getOutputIndex(String destinationName)
	{
		// Counts outputs before the first match; e.g. variables in, out a, in, out b give 1 for b.
		int cpt = 0;
		for (FMUIO fmuio : getFmuIOs())
		{
			if (fmuio.isInput())
				continue;
			if (destinationName.equals(fmuio.getName()))
			{
				break;// Indice found
			}
			cpt++;
		}
		return cpt;
	}

	/**
	 * NOTE : returns the number of inputs if the name is not found
	 * 
	 * @param sourceName
	 * @return ind input
	 */
	public int getInputIndex(String sourceName)
	{
		// Counts inputs before the first match; e.g. variables out, in x, in y give 1 for y.
		int cpt = 0;
		for (FMUIO fmuio : getFmuIOs())
		{
			if (!fmuio.isInput())
				continue;
			if (sourceName.equals(fmuio.getName()))
			{
				break;// Indice found
			}
			cpt++;
		}
		return cpt;
	}

	public void setSingleOutputs(ArrayList<GBlock> singleOutputs)
	{
		// Must be called before findOutputBlock, which otherwise reads a null list.
		this.outputs = singleOutputs;
	}

}
