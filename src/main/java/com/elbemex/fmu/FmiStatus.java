package com.elbemex.fmu;

/**
 * FMUBlock aborts a step, and stops teardown, on codes above fmiWarning.
 */
public interface FmiStatus {
	static int fmiOK = 0; //< Everything fine.
	static int fmiWarning = 1; //< Warning.
	static int fmiDiscard = 2;
	static int fmiError = 3;
	static int fmiFatal = 4;
}
