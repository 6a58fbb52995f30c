/*
 * Declares the control surface of a block-graph simulation. It loads a model or takes a ready
 * graph, runs or steps simulated time, and reads or writes block values by name. It also records a
 * block's trace and keeps named command scenarios. Both setup overloads return the API itself, so
 * a setup can be followed directly by further calls.
 */
package com.elbemex;

import com.elbemex.views.Signal;

import java.io.InputStream;
import java.io.PrintWriter;

public interface ElbemexSimulatorAPI
{
	public  ElbemexSimulatorAPI setup(InputStream is, String elbemexModelName);
	public  ElbemexSimulatorAPI setup(BlockGraph graph);
	public  void syncToRealTime(boolean rt);
	public  String step();
	public  String run();
	public  String runduring(double t);
	public  String nstep(int n);
	/**
	 * Unlike runduring, which takes a duration added to the current time, runto takes an absolute
	 * simulation time.
	 */
	public  String runto(double t);
	public  String pause();
	public  void debug(int level);
	public  String get(String qualifiedPortName);
	public GBlock getBlockNamed(String qualifiedPortName);
	public  double getTime();
	public int getStep();
	public  String set(String qualifiedPortName,String val);
	public  String end();
	public  String init();
	public  void printStatsOn(PrintWriter ws);
	public GObject record(String bkname);
	public Signal getRecordTrace(GObject bk);
	public String getScenario(String name);
	public String[] getScenarios();
	public void defineScenarios(String text);
	public void runScenario(String name);
	public int getState();
	public BlockGraph getBlockGraph();
}
