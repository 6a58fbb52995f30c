/*
 * Exercises the signal and event-flow blocks by wiring small block graphs, running them to a time
 * through BlockGraph, and checking final block values or the sample times a WaveformBlock
 * recorded. The helpers share the setup: run builds and runs a graph from the given blocks, times
 * reads the sample times of a waveform's first signal, and ramp makes a ramp whose value tracks
 * the time of its clock's ticks. Combinational blocks are checked by calling compute directly. The
 * edge test drives the scheduler one step at a time so it can change an input between ticks.
 */
package com.elbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The event-flow and signal blocks. */
public class SignalBlocksTest {

	/**
	 * Only the downstream blocks are passed (a waveform, a counter, a sink); the tests still read
	 * values of the blocks feeding them, so those get run as well.
	 */
	static BlockGraph run(double t, GBlock... bks) {
		BlockGraph g = new BlockGraph();
		g.setBlocks(List.of(bks));
		return g.run(t);
	}

	static List<Double> times(WaveformBlock w) {
		// The assertions compare these times by position, so they rely on the first signal's keys
		// iterating in ascending time.
		return new ArrayList<Double>(w.getSignals().get(0).getSignalDatas().keySet());
	}

	static Ramp ramp(GBlock clk) {
		// Slope 1, start 0 and initial value 0, so after each tick the value equals that tick's
		// time, e.g. 0.25 after the tick at 0.25.
		Ramp r = new Ramp(1.0, 0.0, 0.0);
		r.setTrig(clk);
		return r;
	}

	@Test
	void burstRepeatsTheSampledInput() {
		// Input ticks at 0 and 1 before 1.5, and each starts 3 outputs 0.1 apart, giving the six
		// times below.
		Burst b = new Burst(Base.cyclic(1.0), 0.1, 3);
		WaveformBlock w = Base.waveform(b);
		run(1.5, w);
		List<Double> t = times(w);
		assertEquals(6, t.size());
		double[] expected = {0, 0.1, 0.2, 1, 1.1, 1.2};
		for (int i = 0; i < 6; i++)
			assertEquals(expected[i], t.get(i), 1e-9);
		assertEquals(1.0, b.value);
	}

	@Test
	void whenPassesOnlyWhileItsConditionHolds() {
		// Ticks fall at 0, 0.25, 0.5, 0.75 and 1.0, so the ramp takes those values and only the
		// first three are below 0.6.
		Ramp r = ramp(Base.cyclic(0.25));
		When when = new When();
		when.x = r;
		when.y = Base.ltf(r, 0.6);
		WaveformBlock w = Base.waveform(when);
		run(1.0, w);
		assertEquals(List.of(0.0, 0.25, 0.5), times(w));
		// The value held is the one from the last tick that passed, not the 1.0 the ramp reached.
		assertEquals(0.5, when.value);
	}

	@Test
	void flipFlopAlternatesItsOutputs() {
		FlipFlop ff = new FlipFlop();
		ff.setTrig(Base.cyclic(0.25));
		UnaryBlock odd = new UnaryBlock();
		UnaryBlock even = new UnaryBlock();
		odd.x = ff;
		even.x = ff;
		// Running to 0.5 includes the tick at 0.5, hence ticks at 0, 0.25 and 0.5.
		run(0.5, odd, even); // three ticks
		assertEquals(3, odd.value);
		assertEquals(2, even.value);
	}

	@Test
	void edgeFiresOnRisingEdgesOnly() {
		Input in = Base.input("in");
		in.setTrig(Base.cyclic(1.0));
		Edge edge = new Edge();
		edge.x = in;
		GBlock fired = Base.count(edge);
		BlockGraph g = new BlockGraph();
		g.setBlock(fired);
		GScheduler s = g.prepareSimu().initSimu();
		// Rising edges occur at the 2nd and 5th values only; a repeated true does not fire again.
		for (boolean b : new boolean[] {false, true, true, false, true, true}) {
			in.value = b;
			s.step();
		}
		assertEquals(2, fired.value);
		// The edge output is still true after the final step, although that step is not a rising
		// edge.
		assertEquals(true, edge.value);
	}

	@Test
	void samplerHoldsTheValueAtItsTrigger() {
		Ramp r = ramp(Base.cyclic(0.25));
		Sampler smp = new Sampler(-1.0);
		smp.x = r;
		// The sampler fires at 0.1 and 0.6, between ramp ticks, so at 0.6 it holds 0.5 from the
		// tick at 0.5 while the ramp goes on to 0.75; the initial -1.0 is overwritten.
		smp.setTrig(Base.cyclic(0.5, 0.1));
		run(0.9, smp, r);
		assertEquals(0.5, smp.value);
		assertEquals(0.75, r.value);
	}

	@Test
	void switchesPickTheirInput() {
		GBlock cond = new GConstant().init(true);
		Switch sw = (Switch) Base.switchb(cond, 1.0, 2.0);
		sw.compute();
		assertEquals(1.0, sw.value);
		cond.value = false;
		sw.compute();
		assertEquals(2.0, sw.value);

		MultiportSwitch m = new MultiportSwitch();
		GBlock sel = new GConstant().init(2);
		// The first input is the selector, so selector 2 picks the second data input, 20.0.
		m.addInput(sel);
		m.addInput(10.0);
		m.addInput(20.0);
		m.compute();
		assertEquals(20.0, m.value);
		sel.value = 5; // no such case: the output stays
		m.compute();
		assertEquals(20.0, m.value);
	}

	@Test
	void saturationClamps() {
		GBlock in = new GConstant().init(-3.0);
		Saturation sat = new Saturation(in, 0.0, 10.0);
		// Each pair is an input and its expected output: below 0 gives 0, above 10 gives 10,
		// inside passes through.
		for (double[] c : new double[][] {{-3, 0}, {12, 10}, {5, 5}}) {
			in.value = c[0];
			sat.compute();
			assertEquals(c[1], sat.value);
		}
	}

	@Test
	void integratorAndRampFollowTheClock() {
		GBlock clk = Base.cyclic(1.0);
		Integrator integ = new Integrator(1.0, 0.1, 0.5, 2.0);
		integ.setTrig(clk);
		Ramp r = new Ramp(2, 1, 5);
		r.setTrig(clk);
		run(3.0, integ, r); // 4 ticks; the ramp starts at t=1
		// Ticks at 0, 1, 2 and 3 each add 0.2 to the initial 0.5.
		assertEquals(0.5 + 4 * 0.2, (Double) integ.value, 1e-12);
		// The ramp starts at t=1 from 5 with slope 2: 5 + 2*(3-1) = 9.
		assertEquals(9.0, r.value);
	}

	@Test
	void conversionCastsToItsType() {
		Conversion c = new Conversion();
		c.x = new GConstant().init(2.7);
		c.type = ScalarType.Int;
		c.compute();
		// Casting 2.7 to Int truncates it to 2.
		assertEquals(2, c.value);
		c.x.value = 3;
		c.type = ScalarType.Double;
		c.compute();
		assertEquals(3.0, c.value);
	}

	@Test
	void graphWithADriftClockAnswersByName() {
		GBlock clk = new CyclicDriftJitter(0.1, 0, 0.5, 0); // a period of 0.05
		Ramp r = new Ramp(1.0, 0.0, 0.0);
		r.setTrig(clk);
		r.setName("Test");
		BlockGraph g = new BlockGraph();
		g.setBlocks(List.of(clk, r));
		assertEquals("0.1", g.run(3));
	}

	@Test
	void randomClocksStayWithinTheirBounds() {
		WaveformBlock rnd = Base.waveform(new MinMaxRndClock(0.1, 0.3));
		WaveformBlock jit = Base.waveform(new CyclicDriftJitter(0.1, 0, 0.02, 0.001));
		run(5.0, rnd, jit);
		// Each row is a waveform and the lowest and highest gap allowed between its sample times;
		// the 1e-9 slack absorbs rounding in the summed times.
		for (Object[] c : new Object[][] {{rnd, 0.1, 0.3}, {jit, 0.097, 0.099}}) {
			List<Double> t = times((WaveformBlock) c[0]);
			assertTrue(t.size() > 10);
			for (int i = 1; i < t.size(); i++) {
				double d = t.get(i) - t.get(i - 1);
				assertTrue(d >= (Double) c[1] - 1e-9 && d <= (Double) c[2] + 1e-9, "period " + d);
			}
		}
	}
}
