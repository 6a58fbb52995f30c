/*
 * Records each occurrence arriving from input i as that occurrence's dates on signal i, stamped
 * with the current time; it never schedules itself.
 */
package com.elbemex;

public class EventChainWaveForm extends WaveformBlock {

	@Override
	public void triggerFrom(GBlock bk) {
		value = bk.value();
		initSignals();

		for (int i = 0; i < inputs.size(); i++) {
			GBlock inp = inputs.get(i);
			if (inp == bk && value instanceof EventChainOccurrence) {
				signals.get(i).add(time(), ((EventChainOccurrence)value).dates);
			}
		}
	}
}
