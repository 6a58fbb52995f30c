/*
 * Checks event-chain statistics. A chain over three clocks is run to 0.4, and its occurrences,
 * latencies, best and worst cases, average, waveform and CSV output are compared with hand-worked
 * values. Then occurrences built by hand are fed straight to the statistics to check tie handling
 * and the running average.
 */
package com.elbemex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import com.elbemex.views.SignalData;

import org.junit.jupiter.api.Test;

/** Event chains and their statistics. */
public class EventChainTest {

	@Test
	void chainLatenciesOverThreeSources() {
		// starts every 0.1 at 0, middle events at 0.03 + 0.1k, ends every 0.07 from 0.04
		GBlock start = Base.cyclic(0.1);
		start.setName("start");
		EventChainBlock1 chain = new EventChainBlock1(start, Base.cyclic(0.1, 0.03), Base.cyclic(0.07, 0.04));
		chain.setName("chain");
		WaveformBlock dates = Base.eventChain(chain);
		BlockGraph g = new BlockGraph();
		g.setBlocks(List.of(dates, chain));
		g.run(0.4);
		// occurrences 0 -> 0.04, 0.1 -> 0.18, 0.2 -> 0.25, 0.3 -> 0.39; an end with nothing in the
		// middle slot (0.11, 0.32) is ignored
		assertEquals(4, chain.occurrences.size());
		// Each latency is the end date minus the start: 0.04 - 0, 0.18 - 0.1, 0.25 - 0.2, 0.39 -
		// 0.3.
		double[] latencies = {0.04, 0.08, 0.05, 0.09};
		for (int i = 0; i < 4; i++)
			assertEquals(latencies[i], chain.occurrences.get(i).chainLatency(), 1e-9);
		EventChainStats st = chain.stats;
		assertSame(chain.occurrences.get(0), st.bestCase);
		assertSame(chain.occurrences.get(3), st.worstCase);
		// The average is the mean of the four latencies: 0.26 / 4 = 0.065.
		assertEquals(0.065, st.avgAge, 1e-9);
		assertArrayEquals(new double[] {0.3, 0.33, 0.39}, st.worstCase.dates, 1e-9);

		// The fourth recorded sample is keyed by its completion date and holds that occurrence's
		// three dates.
		SignalData last = dates.getSignals().get(0).getSignalDatas().values().toArray(new SignalData[0])[3];
		assertEquals(0.39, last.getDatax(), 1e-9);
		assertArrayEquals(new double[] {0.3, 0.33, 0.39}, last.getDatay(), 1e-9);

		StringWriter out = new StringWriter();
		g.printStatsOn(new PrintWriter(out));
		String s = out.toString();
		// The first occurrence completes at 0.04 with dates 0.0, 0.03, 0.04.
		assertTrue(s.startsWith("\nChainId;Min;Avg;Max;#Count\nchain;0.040000;0.065000;0.090000;4;best;0.0;0.03;0.04;worst;"), s);
		assertTrue(s.contains("\n\nName;Time;Event1;Event2;Event3;Event4\nchain;0.04;0.0;0.03;0.04\n"), s);
	}

	@Test
	void statsKeepTheFirstOfEqualCasesAndARunningAverage() {
		EventChainStats st = new EventChainStats();
		EventChainOccurrence[] occ = new EventChainOccurrence[4];
		double[] ages = {2, 2, 6, 6};
		// Only dates[1] is set and dates[0] stays 0, so each latency equals its age. A later equal
		// latency replaces neither case, so occ[0] is best and occ[2] worst, and the average is (2
		// + 2 + 6 + 6) / 4.
		for (int i = 0; i < 4; i++) {
			occ[i] = new EventChainOccurrence(2);
			occ[i].dates[1] = ages[i];
			st.chainCompletion(occ[i]);
		}
		assertSame(occ[0], st.bestCase);
		assertSame(occ[2], st.worstCase);
		assertEquals(4.0, st.avgAge);
		// chains of zero latency: the first is both best and worst, so the stats print
		EventChainStats zero = new EventChainStats();
		EventChainOccurrence first = new EventChainOccurrence(2);
		zero.chainCompletion(first);
		zero.chainCompletion(new EventChainOccurrence(2));
		assertSame(first, zero.worstCase);
		StringWriter out = new StringWriter();
		zero.printStatsOn(new PrintWriter(out), new EventChainBlock1());
		assertTrue(out.toString().endsWith(";0.000000;0.000000;0.000000;2;best;0.0;0.0;worst;0.0;0.0"), out.toString());
	}
}
