/*
 * Callback structure passed by value to fmiInstantiateSlave. It holds a logger that prints
 * category and message to standard output, an empty step-finished callback, and the C runtime's
 * calloc and free looked up as function pointers. The nested interfaces give the native signatures
 * JNA uses for each callback.
 */
package com.elbemex.fmu;

import com.sun.jna.Callback;
import com.sun.jna.Function;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public class FmiCallbackFunctionCoSim extends Structure implements Structure.ByValue{

	public Callback logger = new LoggerCallBack() {
		@Override
		public void callback(Pointer c, String instanceName, short status, String category, String message) {
			System.out.println(category+" "+message);
		}
	};
	
	public Callback stepFinished = new StepCallBack() {
		@Override
		public void callback(Pointer c, short status) {
		}
	};
	
	
	public Pointer allocateMemory = Function.getFunction("MSVCRT.dll", "calloc");
	
	public Pointer freeMemory = Function.getFunction("MSVCRT.dll", "free");
	
	public interface LoggerCallBack extends Callback  {
	    void callback(Pointer c, String instanceName, short status, String category,
				String message);
	}
	public interface StepCallBack extends Callback  {
	    void callback(Pointer c, short status);
	}
}
