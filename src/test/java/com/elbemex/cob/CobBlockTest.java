/*
 * Runs a CobBlock against cobstub.DoublingProcess in a separate JVM, which connects to the block's
 * port, answers each input record with doubled numbers and negated booleans valid for 0.25, and
 * prints the command that ended it. The three inputs, a ramp, a tick counter and a ramp-above-0.5
 * flag, match the real,integer,boolean list given to both sides. After runto and end, the waveform
 * times, the last answer, and the process's exit and output are checked.
 */
package com.elbemex.cob;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.elbemex.Base;
import com.elbemex.ElbemexSimulatorAPIImpl;
import com.elbemex.GBlock;
import com.elbemex.Ramp;
import com.elbemex.WaveformBlock;

import org.junit.jupiter.api.Test;

/** A CobBlock co-simulating with the stand-in process over loopback. */
public class CobBlockTest {

	@Test
	void cobBlockExchangesWithTheProcessAtItsValidityTimes() throws Exception {
		int port;
		// Binding port 0 makes the OS pick a free port; the socket is closed so the CobBlock can
		// listen on it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String types = "real,integer,boolean";
		// The child JVM reuses this JVM's java home and classpath; stderr is merged so the final
		// read sees all its output.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Djna.library.path=" + System.getProperty("jna.library.path"),
				"cobstub.DoublingProcess", "" + port, "0.25", types, types).redirectErrorStream(true).start();

		GBlock clk = Base.cyclic(0.1);
		Ramp r = new Ramp(1.0, 0.0, 0.0);
		r.setTrig(clk);
		CobBlock cob = new CobBlock("Process", "1", false, port, types, types);
		cob.addInput(r);
		cob.addInput(Base.count(clk));
		cob.addInput(Base.gtf(r, 0.5));
		WaveformBlock computed = Base.waveform(cob);
		ElbemexSimulatorAPIImpl simu = new ElbemexSimulatorAPIImpl();
		simu.setup(computed.getGraph());
		simu.init();
		simu.runto(1.0);
		// the process answers valid until t + 0.25; the inputs are those of the tick before 1.0
		assertEquals(List.of(0.0, 0.25, 0.5, 0.75, 1.0),
				new ArrayList<Double>(computed.getSignals().get(0).getSignalDatas().keySet()));
		// 22 is the doubled counter and false the negated comparison; the real is twice the ramp's
		// final value.
		assertArrayEquals(new Object[] {2 * (Double) r.value, 22, false}, (Object[]) cob.value);
		simu.end();
		// The wait is bounded so a hung process fails the test instead of blocking it; end sends
		// command 3, which the process prints.
		assertTrue(process.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		assertEquals("Cob process: command 3", new String(process.getInputStream().readAllBytes()).trim());
	}
}
