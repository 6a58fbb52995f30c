/*
 * Callback structure passed by value to fmiInstantiateModel. It holds a logger that prints
 * category and message to standard output, plus the C runtime's calloc and free as the allocation
 * function pointers.
 */
package com.elbemex.fmu;

import com.sun.jna.Callback;
import com.sun.jna.Function;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public class FmiCallbackFunctions extends Structure implements Structure.ByValue{

	public Callback logger = new LoggerCallBack() {
		@Override
		public void callback(Pointer c, String instanceName, short status, String category, String message) {
			System.out.println(category+" "+message);
		}
	};
	public Pointer allocateMemory = Function.getFunction("MSVCRT.dll", "calloc");
	public Pointer freeMemory = Function.getFunction("MSVCRT.dll", "free");
	
	public interface LoggerCallBack extends Callback  {
	    void callback(Pointer c, String instanceName, short status, String category,
				String message);
	}
}
