/*
 * Checks CAN simulation in two ways. First, a system description is converted into a block graph,
 * run, and its CSV statistics compared with hand-worked times. Then frame generators, a bus and a
 * decoder are wired by hand, and the decoder's count and payload and the bus's frame count are
 * checked.
 */
package com.elbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import com.elbemex.simarchiauto.ABSystem2Elbemex;
import com.elbemex.simarchiauto.SystemDescription;
import com.elbemex.simarchiauto.SystemDescription.Ecu;
import com.elbemex.simarchiauto.SystemDescription.FramePattern;
import com.elbemex.simarchiauto.SystemDescription.SDBus;

import org.junit.jupiter.api.Test;

/** CAN networks from a system description, and a hand-built CAN path. */
public class CANTest {

	@Test
	void systemDescriptionSimulatedWithStatistics() {
		SystemDescription sd = new SystemDescription();
		SDBus bus = sd.addBus("CAN1", 500000, "bus");
		Ecu e1 = sd.addEcu("ECU1", "e1");
		Ecu e2 = sd.addEcu("ECU2", "e2");
		e2.setDrift(0.01);
		e2.setJitter(0.00001);
		// A (111 bits, 0.222 ms) is sent at 0; C and B arrive at 0.1 ms while A is on the bus:
		// C has the lower id and goes first (63 bits, 0.126 ms), then B (0.222 ms)
		sd.addCyclicFrame("A", 0x300, 8, 0.01, 0.0, e1, bus, "A");
		sd.addCyclicFrame("C", 0x100, 2, 0.01, 0.0001, e1, bus, "C");
		sd.addCyclicFrame("B", 0x200, 8, 0.01, 0.0001, e2, bus, "B");
		sd.addTriggeredFrame("D", 0x400, 1, 0.0025, 0.003, e2, bus, "D"); // once before 0.0049
		sd.addCompositeFrame("E", 0x500, 1, List.<FramePattern>of(new SystemDescription.CyclicPattern(0.01, 0.004),
				new SystemDescription.TriggeredPattern(0.004, 0.0045)), e1, bus, "E");
		ABSystem2Elbemex conv = new ABSystem2Elbemex();
		conv.syst = sd;
		BlockGraph g = conv.createElbemexGraph();
		g.run(0.0049);
		StringWriter out = new StringWriter();
		g.printStatsOn(new PrintWriter(out));
		String csv = out.toString();
		assertTrue(csv.startsWith("SDBus;Name;Speed\n;CAN1;500000.0\n\nEcus;Name\n;ECU1\n;ECU2\n\n"
				+ "Frames;Name;Id;Source Ecu;SDBus;Dlc;FramePattern\n;A;768;ECU1;CAN1;8;CyclicPattern;0.01;0.0\n"), csv);
		assertTrue(csv.contains(";E;1280;ECU1;CAN1;1;CyclicPattern;0.01;0.004;TriggeredPattern;0.004;0.0045\n"), csv);
		// Bus time is (47 + 8 * dlc) bits at 500 kbit/s, so A's 111 bits take 0.222 ms; sent alone
		// at 0, its response time is the same.
		assertTrue(csv.contains("\n768;0.222000;0.222000;0.222000;1;CAN1;0.222000;0.222000"), csv);
		// C, ready at 0.1 ms, waits for A to end at 0.222 and ends at 0.348, which is 0.248 after
		// it became ready.
		assertTrue(csv.contains("\n256;0.248000;0.248000;0.248000;1;CAN1;0.126000;0.126000"), csv);
		// B follows C, ending at 0.570, which is 0.470 after 0.1.
		assertTrue(csv.contains("\n512;0.470000;0.470000;0.470000;1;CAN1;0.222000;0.222000"), csv);
		// D has one data byte: 55 bits, 0.11 ms.
		assertTrue(csv.contains("\n1024;") && csv.contains(";1;CAN1;0.110000;0.110000"), csv);
		// The last figure adds up the bus time of each send: 2 * 0.11.
		assertTrue(csv.contains(";2;CAN1;0.110000;0.220000"), csv); // E twice
		assertTrue(csv.contains("\nECU1/CAN1;1\n"), csv);
		assertTrue(csv.contains("\nECU2/CAN1;1\n"), csv);
		// busy 0.57 + 0.11 + 0.22 ms; 6 frames; one arbitration, C against B
		double occupation = 0.0009 * 100 / g.sched.time();
		assertTrue(csv.contains(String.format("Bus;Occupation;#Frames;#Arbitration\nCAN1;%f%%;6;1\n", occupation)), csv);
	}

	@Test
	void handBuiltFramePathDecodesItsId() {
		// a sends 3.0 every 0.01 from 0 and b sends 7 every 0.01 from 0.005, both through one
		// merged client queue.
		CANFrameGen a = new CANFrameGen(new CANFrame("a", 0x10, 2, null));
		a.addInput(3.0);
		a.setTrig(Base.cyclic(0.01));
		CANFrameGen b = new CANFrameGen(new CANFrame("b", 0x20, 1, null));
		b.addInput(7);
		b.setTrig(Base.cyclic(0.01, 0.005));
		CANBus bus = new CANBus();
		bus.speed = 125000;
		bus.addInput(Base.client(Base.merge(a, b)));
		// Only frames with id 0x10 pass the decoder, so the count sees a's frames at 0 to 0.04: 5.
		CANFrameDecoder dec = new CANFrameDecoder(0x10, "dec");
		dec.x = bus;
		GBlock received = Base.count(dec);
		received.getGraph().run(0.045);
		assertEquals(List.of(3.0), dec.value);
		assertEquals(5, received.value);
		assertEquals(9, bus.tokenCount); // b at 0.005 to 0.035
		// 63 bits = 47 + 8 * 2 for a's two data bytes.
		assertEquals(63 / 125000.0, ((CANFrame) bus.value).getBusTime(), 1e-12); // the last, a at 0.04
	}

	@Test
	void aFixedFrameCarriesThePayloadItIsBuiltWith() {
		// A frame built with a payload and no inputs decodes to that payload as it is.
		GBlock client = Base.client(new CANFrame("c", 0x30, 1, "on"));
		client.setTrig(Base.cyclic(0.01));
		CANBus bus = new CANBus();
		bus.speed = 125000;
		bus.addInput(client);
		CANFrameDecoder dec = new CANFrameDecoder(0x30, "dec");
		dec.x = bus;
		Base.count(dec).getGraph().run(0.005);
		assertEquals("on", dec.value);
	}
}
