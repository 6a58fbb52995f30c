/*
 * Native event structure filled by fmiInitialize and fmiEventUpdate; FMUBlock reads its
 * termination, time-event and next-event-time fields.
 */
package com.elbemex.fmu;

import com.sun.jna.Structure;

public class FmiEventInfo extends Structure {
	public byte iterationConverged;
	public byte stateValueReferencesChanged;
	public byte stateValuesChanged;
	public byte terminateSimulation;
	public byte upcomingTimeEvent;
	public double nextEventTime;

}
