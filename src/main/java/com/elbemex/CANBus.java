package com.elbemex;

/**
 * A CAN bus: serves the frames waiting in its client queues, lowest identifier first.
 */
public class CANBus extends Server {

	public double speed; // bit/s

	public CANBus() {
		arbiter = true;
	}

	// a standard data frame takes 47 + 8 bits per data byte
	@Override
	double serviceTime(Comparable<Object> pl) {
		IFrame fr = (IFrame) pl;
		double t = (47 + 8 * fr.getDlc()) / speed;
		fr.setBusTime(t);
		return t;
	}

	@Override
	boolean arbiter(Comparable<Object> tok1, Comparable<Object> tok2) {
		return tok2.compareTo(tok1) < 0;
	}
}
