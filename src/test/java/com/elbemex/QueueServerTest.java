package com.elbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Client queues served by a Server. */
public class QueueServerTest {

	static final double SERVICE = 0.0011111;

	/** tokens -t from clocks at 0, 0.0002 and 0.0004, all while the first is served */
	static Client client(double... offsets) {
		Merge m = new Merge();
		for (double off : offsets) {
			Ramp r = new Ramp(-1.0, 0.0, 0.0);
			r.setTrig(Base.cyclic(1.0, off));
			m.addInput(r);
		}
		return (Client) Base.client(m);
	}

	static List<Double> served(WaveformBlock w) {
		List<Double> v = new ArrayList<Double>();
		w.getSignals().get(0).getSignalDatas().values().forEach(d -> v.add(d.getDatay()[0]));
		return v;
	}

	static WaveformBlock serve(Server s, double t) {
		WaveformBlock w = Base.waveform(s);
		w.getGraph().run(t);
		return w;
	}

	@Test
	void fifoAndHighestPriorityFirstQueues() {
		for (boolean hpf : new boolean[] {false, true}) {
			Client c = client(0.0, 0.0002, 0.0004);
			c.setHpf(hpf);
			Server s = new Server();
			s.addInput(c);
			WaveformBlock w = serve(s, 0.0025); // services end at 0.0011 and 0.0022
			assertTrue(s.isBusy());
			assertEquals(2, c.maxSize);
			// smallest first: -0.0004 before -0.0002
			assertEquals(hpf ? List.of(0.0, -0.0004) : List.of(0.0, -0.0002), served(w));
			w.getGraph().run(0.01);
			assertFalse(s.isBusy());
			assertEquals(3, s.tokenCount);
			assertEquals(3 * SERVICE, s.busyTime, 1e-12);
		}
	}

	@Test
	void firstClientWithATokenOrTheArbitratedOne() {
		// at the end of the first service, both clients hold a token
		for (int variant = 0; variant < 3; variant++) {
			Client first = client(0.0, 0.0002);
			Client second = client(0.0001);
			Server s = variant < 2 ? new Server() : new Server() {
				@Override
				boolean arbiter(Comparable<Object> tok1, Comparable<Object> tok2) {
					return true; // take the later client's token
				}
			};
			s.arbiter = variant > 0; // the default arbiter keeps the earlier candidate on a tie
			s.addInput(first);
			s.addInput(second);
			WaveformBlock w = serve(s, 0.01);
			assertEquals(variant < 2 ? List.of(0.0, -0.0002, -0.0001) : List.of(0.0, -0.0001, -0.0002), served(w));
			assertEquals(variant > 0 ? 1 : 0, s.arbitrageCount);
		}
	}
}
