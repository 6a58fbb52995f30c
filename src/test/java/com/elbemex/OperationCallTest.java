package com.elbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.elbemex.clientserverports.MultiServicesCaller;
import com.elbemex.clientserverports.QueueingServer;
import com.elbemex.clientserverports.SequentialBlock.OperationCall;
import com.elbemex.clientserverports.ServerCall;
import com.elbemex.clientserverports.SimpleClient;
import com.elbemex.clientserverports.SimpleForwardingOperationServer;
import com.elbemex.clientserverports.SimpleOneOperationServer;

import org.junit.jupiter.api.Test;

/** Operation calls between sequential blocks, with replies. */
public class OperationCallTest {

	/** a client calling each tick of 1.0, its value changing at each reply */
	static SimpleClient client(double offset) {
		SimpleClient c = new SimpleClient();
		c.setTrig(Base.cyclic(1.0, offset));
		return c;
	}

	/** the times, to the microsecond, at which the recorded block answered */
	static List<Double> replies(WaveformBlock w) {
		List<Double> r = new ArrayList<Double>();
		w.getSignals().get(0).getSignalDatas().keySet().forEach(t -> r.add(Math.round(t * 1e6) / 1e6));
		return r;
	}

	@Test
	void clientCallsOneOperationServer() {
		SimpleClient c = client(0.0);
		SimpleOneOperationServer srv = new SimpleOneOperationServer();
		srv.wcet = 0.2;
		srv.addInput(new ServerCall(c, 0));
		WaveformBlock w = Base.waveform(srv);
		w.getGraph().run(2.5);
		// calls 1, 2, 3 at 0, 1, 2, answered 0.2 later
		assertEquals(List.of(0.2, 1.2, 2.2), replies(w));
		assertEquals(3, ((OperationCall) srv.value).value);
	}

	@Test
	void forwardingServerWaitsForItsCallee() {
		SimpleClient c = client(0.0);
		SimpleForwardingOperationServer fwd = new SimpleForwardingOperationServer();
		fwd.wcet = 0.2;
		fwd.addInput(new ServerCall(c, 0));
		SimpleOneOperationServer back = new SimpleOneOperationServer();
		back.wcet = 0.3;
		back.addInput(new ServerCall(fwd, 0));
		WaveformBlock w = Base.waveform(fwd);
		WaveformBlock wb = Base.waveform(back);
		BlockGraph g = new BlockGraph();
		g.setBlocks(List.of(wb, w)); // a caller's port n is its n-th dependent: the call port first
		g.run(1.9);
		// half wcet, the callee's 0.3, the other half
		assertEquals(List.of(0.4, 1.4), replies(wb));
		assertEquals(List.of(0.5, 1.5), replies(w));
	}

	@Test
	void queueingServerAnswersBothClientsInOrder() {
		SimpleClient c1 = client(0.0);
		SimpleClient c2 = client(0.1);
		QueueingServer q = new QueueingServer();
		q.wcet = 0.3;
		q.addInput(new ServerCall(c1, 0));
		q.addInput(new ServerCall(c2, 0));
		WaveformBlock w = Base.waveform(q);
		w.getGraph().run(1.9);
		// c2's call at 0.1 waits for c1's reply at 0.3, then is served
		assertEquals(List.of(0.3, 0.6, 1.3, 1.6), replies(w));
		assertEquals(c2, ((OperationCall) q.value).caller);
	}

	@Test
	void multiServicesCallerCallsEachServiceInTurn() {
		SimpleClient c = client(0.0);
		MultiServicesCaller m = new MultiServicesCaller(2);
		m.wcet = 0.2;
		m.addInput(new ServerCall(c, 0));
		SimpleOneOperationServer s1 = new SimpleOneOperationServer();
		s1.wcet = 0.1;
		s1.addInput(new ServerCall(m, 0));
		SimpleOneOperationServer s2 = new SimpleOneOperationServer();
		s2.wcet = 0.3;
		s2.addInput(new ServerCall(m, 1));
		WaveformBlock w = Base.waveform(m);
		WaveformBlock w1 = Base.waveform(s1);
		WaveformBlock w2 = Base.waveform(s2);
		BlockGraph g = new BlockGraph();
		g.setBlocks(List.of(w1, w2, w)); // ports 0 and 1 before the waveform
		g.run(0.9);
		// wait 0.1, service 1 until 0.2, service 2 until 0.5, wait 0.1, reply at 0.6
		assertEquals(List.of(0.2), replies(w1));
		assertEquals(List.of(0.5), replies(w2));
		assertEquals(List.of(0.6), replies(w));
	}
}
