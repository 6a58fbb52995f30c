/*
 * Loads the native library on the first call and invokes exported functions by name through JNA. A
 * null return type calls the function only for its effects and returns null; otherwise the result
 * is converted to the given class.
 */
package com.elbemex.fmu;

import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;

public class FMULibrary
{
	private String dllPath;
	private NativeLibrary instance;
	
	public FMULibrary(String dllPath)
	{
		this.dllPath = dllPath;
	}

	private NativeLibrary getInstance()
	{
		if (instance == null)
		{
			instance = NativeLibrary.getInstance(dllPath);
		}
		return instance;
	}

	protected Object callFunction(String functionName, Class returnType,
			Object[] args)
	{
		Function function = getInstance().getFunction(functionName);
		if(returnType == null){
			function.invoke(args);
			return null;
		}else{
			return function.invoke(returnType, args);
		}
	}
}
