package com.elbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** Blocks holding a GResource. */
public class ResourceTest {

	/** a ramp (value = t) on a clock, holding res for dur with priority prio; its dependents see it at the End */
	static WaveformBlock holder(GResource res, double period, double offset, double dur, int prio) {
		Ramp r = new Ramp(1.0, 0.0, 0.0);
		r.setTrig(Base.cyclic(period, offset));
		r.setResourceNeed(res, dur, prio);
		return Base.waveform(r);
	}

	static void assertTimes(double[] expected, WaveformBlock w) {
		List<Double> t = SignalBlocksTest.times(w);
		assertEquals(expected.length, t.size(), t.toString());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], t.get(i), 1e-9, t.toString());
	}

	@Test
	void fifoMakesTheSecondWait() {
		GResource cpu = new GResource();
		WaveformBlock a = holder(cpu, 1.0, 0.0, 0.3, 0);
		WaveformBlock b = holder(cpu, 1.0, 0.1, 0.2, 0);
		BlockGraph g = new BlockGraph();
		g.setBlocks(List.of(a, b));
		g.run(2.9);
		// a holds 0 to 0.3 each second; b, ready at 0.1, starts at the release
		assertTimes(new double[] {0.3, 1.3, 2.3}, a);
		assertTimes(new double[] {0.5, 1.5, 2.5}, b);
		// the value published at the End is the one computed at the start
		assertEquals(List.of(0.0, 1.0, 2.0), QueueServerTest.served(a));
		assertEquals(List.of(0.3, 1.3, 2.3), QueueServerTest.served(b));
	}

	@Test
	void fixedPriorityPreemptsAndPushesTheEndBack() {
		GResource cpu = new GResource();
		cpu.policy = GResource.ResPolicy.FixedPriority;
		WaveformBlock low = holder(cpu, 1.0, 0.0, 0.4, 5);
		WaveformBlock high = holder(cpu, 1.0, 0.1, 0.2, 1);
		BlockGraph g = new BlockGraph();
		g.setBlocks(List.of(low, high));
		g.run(1.9);
		// high arrives at 0.1 and preempts; low, suspended 0.1 to 0.3, ends at 0.4 + 0.2
		assertTimes(new double[] {0.3, 1.3}, high);
		assertTimes(new double[] {0.6, 1.6}, low);
	}

	@Test
	void aResumedNeedOwnsTheResource() {
		GResource cpu = new GResource();
		cpu.policy = GResource.ResPolicy.FixedPriority;
		WaveformBlock l = holder(cpu, 10.0, 0.0, 4.0, 5);
		WaveformBlock h = holder(cpu, 10.0, 1.0, 1.0, 2);
		WaveformBlock x = holder(cpu, 10.0, 3.0, 1.0, 0);
		BlockGraph g = new BlockGraph();
		g.setBlocks(List.of(l, h, x));
		g.run(9.0);
		// l resumes at 2 and owns the cpu when x preempts it at 3
		assertTimes(new double[] {2.0}, h);
		assertTimes(new double[] {4.0}, x);
		assertTimes(new double[] {6.0}, l);
	}

	@Test
	void preemptionFreesOnlyWhatTheOwnerHolds() {
		GResource cpu = new GResource(2);
		cpu.policy = GResource.ResPolicy.FixedPriority;
		WaveformBlock a = holder(cpu, 10.0, 0.0, 5.0, 9);
		WaveformBlock b = holder(cpu, 10.0, 1.0, 3.0, 5);
		WaveformBlock h = holder(cpu, 10.0, 2.0, 1.0, 1);
		h.inputs.get(0).resourceNeed.nbTokens = 2;
		BlockGraph g = new BlockGraph();
		g.setBlocks(List.of(a, b, h));
		g.run(9.0);
		// preempting b at 2 would free one token of the two h needs, and b, released at 4, owns
		// nothing: h waits for a's token too
		assertTimes(new double[] {5.0}, a);
		assertTimes(new double[] {4.0}, b);
		assertTimes(new double[] {6.0}, h);
		assertEquals(2, cpu.value);
	}

	@Test
	void eventAndNeedOrdering() {
		GEvent a = new GEvent(1.0, null, GEvent.EventType.Start, 5);
		GEvent b = new GEvent(1.0, null, GEvent.EventType.Start, 2);
		GEvent c = new GEvent(0.5, null, GEvent.EventType.Start, 9);
		assertEquals(List.of(c, b, a), new ArrayList<GEvent>(new TreeSet<GEvent>(List.of(a, b, c))));
		assertEquals(0, a.compareTo(new GEvent(1.0, null, GEvent.EventType.End, 5)));
		// a FixedPriority queue gives the lowest number first, equal ones in arrival order
		GResource r = new GResource();
		r.policy = GResource.ResPolicy.FixedPriority;
		ResourceNeed n5 = new ResourceNeed(r, 1, 5);
		ResourceNeed n1 = new ResourceNeed(r, 1, 1);
		ResourceNeed m1 = new ResourceNeed(r, 1, 1);
		r.enqueue(n5);
		r.enqueue(n1);
		r.enqueue(m1);
		assertSame(n1, r.dequeue());
		assertSame(m1, r.dequeue());
		assertSame(n5, r.dequeue());
	}
}
