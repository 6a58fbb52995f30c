/*
 * Drives ElbemexSimulatorAPIImpl through its commands (setup, init, set, get, step, nstep, runto,
 * runduring, run, pause, end), mostly on the ControllerModelica model loaded by name, and checks
 * time, step count, state and outputs. Scenarios are covered as text parsed by ScenarioReader,
 * stored by name and run command by command, with bad commands reported while the rest still runs.
 * Further tests cover real-time pacing, debug logging to System.out, recorded traces and the text
 * output of a WaveformBlock. The controller's numbers follow the formula in the helper's comment,
 * with the command clipped at 5.
 */
package com.elbemex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.elbemex.scenario.Scenario;
import com.elbemex.scenario.ScenarioReader;
import com.elbemex.views.SignalData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Simulator commands, scenarios and traces. */
public class SimulatorTest {

	/** the ControllerModelica PI controller: command = 2*e + sum of 0.1*e, e = setpoint - measure */
	static ElbemexSimulatorAPIImpl controller(String name) {
		// With a null graph, setup loads the model by the given name; a file of that name in the
		// working directory is found before the classpath one.
		ElbemexSimulatorAPIImpl simu = new ElbemexSimulatorAPIImpl();
		simu.setup(null, name);
		return simu;
	}

	static double num(String s) {
		return Double.parseDouble(s);
	}

	@Test
	void commandsOnTheControllerModel() {
		ElbemexSimulatorAPIImpl simu = controller("ControllerModelica");
		assertEquals(ElbemexSimulatorAPIImpl.SIMULATION_PREPARE, simu.getState());
		simu.init();
		assertEquals(ElbemexSimulatorAPIImpl.SIMULATION_INITIALIZED, simu.getState());
		assertNull(simu.set("setpoint", "1.0"));
		simu.set("measure", "0.5");
		// e = 1.0 - 0.5 = 0.5, so the command is 2*0.5 = 1.0.
		simu.step(); // tick at 0: e = 0.5, nothing integrated yet
		assertEquals(1.0, num(simu.get("command")), 1e-12);
		simu.nstep(2);
		assertEquals(3, simu.getStep());
		assertEquals(0.2, simu.getTime(), 1e-12);
		// Each later tick adds 0.1*0.5 = 0.05, so after the ticks at 0.1 and 0.2 the command is
		// 1.0 + 0.1 = 1.1.
		assertEquals(1.1, num(simu.get("command")), 1e-12);
		// runto stops at the last tick not past its target, here 0.4.
		simu.runto(0.45); // ticks at 0.3 and 0.4
		assertEquals(0.4, simu.getTime(), 1e-12);
		simu.runduring(0.25); // relative: up to 0.65, ticks at 0.5 and 0.6
		assertEquals(0.6, simu.getTime(), 1e-12);
		// Six ticks after the first give 1.0 + 6*0.05 = 1.3.
		assertEquals(1.3, num(simu.get("command")), 1e-12);
		simu.set("setpoint", "10"); // the limiter holds the command at 5
		simu.step();
		// e = 9.5 gives well over 5 from the proportional part alone, so the limiter's 5 is
		// returned exactly.
		assertEquals(5.0, num(simu.get("command")));
		assertEquals(10.0, simu.getBlockNamed("setpoint").value);
		// An unknown name is reported as a returned message rather than an exception, and leaves
		// the state unchanged.
		assertEquals("No block named nothing", simu.set("nothing", "1"));
		assertEquals("nothing:unknown", simu.get("nothing"));
		assertEquals(ElbemexSimulatorAPIImpl.SIMULATION_INITIALIZED, simu.getState());
		// pause leaves the state as it is; only end moves it to SIMULATION_TERMINATE.
		simu.pause();
		simu.end();
		assertEquals(ElbemexSimulatorAPIImpl.SIMULATION_TERMINATE, simu.getState());
	}

	@Test
	void setupRefusesAModelItCannotRead() throws Exception {
		Path model = Path.of("ControllerModelica.xml"); // a file here wins over the classpath one
		Files.writeString(model, "<ElbemexModel");
		try {
			assertThrows(IllegalStateException.class, () -> controller("ControllerModelica"));
		} finally {
			// The truncated model sits in the working directory where every by-name load would
			// find it first, so it is removed even when the assertion fails.
			Files.delete(model);
		}
	}

	@Test
	void setParsesDoubleThenIntegerThenBoolean() {
		ElbemexSimulatorAPIImpl simu = new ElbemexSimulatorAPIImpl();
		simu.setup(Base.input("in").getGraph());
		GBlock in = simu.getBlockNamed("in");
		// "3" parses as a double first, so the value is 3.0, not the integer 3.
		simu.set("in", "3");
		assertEquals(3.0, in.value);
		simu.set("in", "true");
		assertEquals(true, in.value);
		// Not a number, so it is read as a boolean, and any text other than true yields false.
		simu.set("in", "abc");
		assertEquals(false, in.value);
	}

	@Test
	void initRestartsACounterFromItsInitialValue() {
		// A counter of clock ticks starting from 10.
		GBlock cnt = Base.count(Base.cyclic(0.1), 10);
		cnt.setName("n");
		ElbemexSimulatorAPI simu = new ElbemexSimulatorAPIImpl().setup(cnt.getGraph());
		simu.init();
		simu.nstep(3);
		simu.init();
		simu.nstep(3);
		// The second init restarts the counter, so three more steps give 13 again rather than 16.
		assertEquals("13", simu.get("n"));
	}

	@Test
	void runStopsOnBreakpointOrWhenEventsRunOut() {
		Ramp r = new Ramp(1.0, 0.0, 0.0);
		r.setTrig(Base.cyclic(0.25));
		When above = new When();
		above.x = r;
		// Ramp values are 0, 0.25, 0.5, 0.75, so the first one passed is 0.75 and the breakpoint
		// stops run there.
		above.y = Base.gtf(r, 0.6);
		BreakpointBlock bp = new BreakpointBlock();
		bp.x = above;
		ElbemexSimulatorAPI simu = new ElbemexSimulatorAPIImpl().setup(bp.getGraph());
		simu.init();
		simu.run();
		assertEquals(0.75, simu.getTime()); // the first tick past 0.6
		// Stopping at a breakpoint leaves the simulation initialized, so it can be resumed.
		assertEquals(ElbemexSimulatorAPIImpl.SIMULATION_INITIALIZED, simu.getState());

		GBlock once = new GBlock() {
			public void initSimu() {
				// The block's only event is scheduled here; once it has run the queue is empty and
				// run returns at 0.5.
				sched.scheduleBlockAt(this, 0.5);
			}
		};
		simu = new ElbemexSimulatorAPIImpl().setup(once.getGraph());
		simu.init();
		simu.run();
		assertEquals(0.5, simu.getTime());
	}

	@Test
	void realTimeRunTakesItsSimulatedTime() {
		ElbemexSimulatorAPIImpl simu = controller("ControllerModelica");
		simu.syncToRealTime(true);
		long start = System.currentTimeMillis(); // the pacing counts from init
		simu.init();
		simu.set("setpoint", "1");
		simu.set("measure", "0");
		simu.runto(0.35); // ticks up to 0.3
		// Ticks at 0, 0.1, 0.2 and 0.3 are paced against the wall clock from init, so at least 300
		// ms must elapse.
		assertTrue(System.currentTimeMillis() - start >= 300);
	}

	@Test
	void debugLogsEachComputation() {
		ElbemexSimulatorAPIImpl simu = controller("ControllerModelica");
		simu.init();
		simu.set("setpoint", "1");
		simu.set("measure", "0");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out is swapped to capture the log and restored in finally so later tests print
		// normally.
		System.setOut(new PrintStream(log));
		try {
			simu.debug(1);
			simu.step();
		} finally {
			System.setOut(out);
		}
		// With setpoint 1 and measure 0, the first tick computes command = 2*1 = 2.0 at time 0.
		assertTrue(log.toString().contains("Exec : out:command=2.0 at: 0.0"), log.toString());
	}

	@Test
	void scenariosFromTextAndFromTheIsnFile(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("plant.isn"), "begin first\nset setpoint 1\nset measure 0.5\nrunto 0.25\n"
				+ "begin second\ninit\nset setpoint 2\nset measure 0\nbogus 1\nset measure\nnstep 2\nrunduring 0.1\n");
		// Scenarios are read from plant.isn, the file with the name given to setup plus .isn.
		ElbemexSimulatorAPIImpl simu = controller(dir.resolve("plant").toString());
		assertArrayEquals(new String[] {"first", "second"}, simu.getScenarios());
		assertEquals("begin first\nset setpoint 1\nset measure 0.5\nrunto 0.25\n", simu.getScenario("first"));
		simu.runScenario("first"); // ticks 0, 0.1, 0.2
		assertEquals(0.2, simu.getTime(), 1e-12);
		// Ticks 0, 0.1 and 0.2 with e = 0.5 give 1.0 + 2*0.05 = 1.1.
		assertEquals(1.1, num(simu.get("command")), 1e-12);
		// the unknown command and the one missing its value are reported, the rest still runs
		simu.runScenario("second"); // ticks 0, 0.1, then 0.2
		assertEquals(0.2, simu.getTime(), 1e-12);
		// e = 2 gives 4.0 at tick 0, and two later ticks add 2*0.2, so 4.4.
		assertEquals(4.4, num(simu.get("command")), 1e-12);

		// A same-named scenario is replaced, the others stay and new ones are added; the comment
		// line is not kept in the stored text.
		simu.defineScenarios("# only a comment\nbegin first\nreinit\nstep 3\nterminate\nbegin third\nstep\n");
		assertArrayEquals(new String[] {"first", "second", "third"}, simu.getScenarios());
		assertEquals("begin first\nreinit\nstep 3\nterminate\n", simu.getScenario("first"));
		simu.runScenario("first");
		assertEquals(ElbemexSimulatorAPIImpl.SIMULATION_TERMINATE, simu.getState());
		assertEquals(3, simu.getStep());
		assertNull(simu.getScenario("missing"));
	}

	@Test
	void scenarioReaderLines() throws Exception {
		// Lines are trimmed, blank and # lines dropped, and \r\n, \r and \n all end a line; with
		// no begin, one scenario named Default holds everything.
		List<Scenario> l = ScenarioReader.read(new StringReader("  set a 1 \r\n\r\n#c\rstep\nend"));
		assertEquals(1, l.size());
		assertEquals("Default", l.get(0).getName());
		assertEquals(List.of("set a 1", "step", "end"), l.get(0).getCommands());
		// commands before the first begin are dropped once a begin appears
		l = ScenarioReader.read(new StringReader("step\nbegin x\nstep 2"));
		assertEquals(1, l.size());
		assertEquals(List.of("begin x", "step 2"), l.get(0).getCommands());
		assertTrue(ScenarioReader.read(new StringReader("# nothing\n")).isEmpty());
	}

	@Test
	void recordedTraceAndWaveformOutput() {
		ElbemexSimulatorAPIImpl simu = controller("ControllerModelica");
		// An unknown name gives null instead of a recording.
		assertNull(simu.record("nothing"));
		GObject rec = simu.record("command");
		simu.init();
		simu.set("setpoint", "1");
		simu.set("measure", "0.5");
		simu.runto(0.2);
		List<SignalData> samples = new ArrayList<SignalData>(simu.getRecordTrace(rec).getSignalDatas().values());
		assertEquals(3, samples.size());
		// Each row is a time and the recorded command: 1.0, then 0.05 more per tick.
		double[][] expected = {{0, 1.0}, {0.1, 1.05}, {0.2, 1.1}};
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], samples.get(i).getDatax(), 1e-12);
			assertEquals(expected[i][1], samples.get(i).getDatay()[0], 1e-12);
		}

		Ramp r = new Ramp(1.0, 0.0, 0.0);
		r.setTrig(Base.cyclic(0.5));
		r.setName("r");
		GBlock big = Base.gtf(r, 0.25);
		big.setName("big");
		WaveformBlock w = Base.waveform(r);
		w.addInput(big);
		w.getGraph().run(0.5);
		StringWriter s = new StringWriter();
		w.printOn(new PrintWriter(s));
		// Each signal prints its name on its first sample line only, followed by ;time;value per
		// sample; the comparison result shows as 0.0 and 1.0.
		assertEquals("r;0.0;0.0\n;0.5;0.5\nbig;0.0;0.0\n;0.5;1.0\n", s.toString());
	}
}
