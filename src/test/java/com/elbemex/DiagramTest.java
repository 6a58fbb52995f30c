package com.elbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Diagrams built with Base, XML models and nested models, simulated. */
public class DiagramTest {

	static final String RES = "src/test/resources/";

	/** clock 0.1 -> count -> pre, count + pre, wait 0.05 of count */
	static GBlock[] counter() {
		GBlock cnt = Base.count(Base.cyclic(0.1));
		GBlock pre = Base.pre(cnt, 0);
		GBlock sum = Base.plusi(cnt, pre);
		return new GBlock[] {cnt, pre, sum, Base.waitt(cnt, 0.05), Base.print(sum, "sum=")};
	}

	@Test
	void baseDiagramRunsByTimeAndBySteps() {
		GBlock[] d = counter();
		BlockGraph g = new BlockGraph();
		g.setBlocks(List.of(d[4], d[3]));
		g.run(0.2); // ticks at 0, 0.1, 0.2; the wait answers at 0.05 and 0.15
		assertEquals(3, d[0].value);
		assertEquals(3 + 2, d[2].value); // pre is one computation behind within the step
		assertEquals(2, d[3].value);
		assertEquals(5, d[4].value);

		d = counter();
		d[2].setName("Test");
		assertEquals("7", d[2].run(4)); // the wait is not in the sum's graph: 4 ticks, 4 + 3
	}

	@Test
	void modelicaModelFromFileClasspathAndStream() throws Exception {
		// the limiter holds the integrator at 0.75 from the 4th tick: the edge samples 3*0.75 + 2*1
		assertEquals("1.0", BlockGraph.fromXmlFile(RES + "ModelicaTest.xml").run(3));
		assertEquals("4.25", BlockGraph.fromXmlFile("ModelicaTest.xml").run(4));
		try (InputStream in = getClass().getResourceAsStream("/ModelicaTest.xml")) {
			assertEquals("4.25", BlockGraph.fromStream(in).run(10));
		}
		assertThrows(FileNotFoundException.class, () -> BlockGraph.fromXmlFile("NoSuchModel.xml"));
	}

	@Test
	void elbemexNamesModel() throws Exception {
		// tick 0.01: gain 2*(ramp 1+2t + 0.5), delayed one tick by pre, saturated at 3.02
		assertEquals("0.0", BlockGraph.fromXmlFile(RES + "ElbemexNames.xml").run(1));
		assertEquals("3.0", BlockGraph.fromXmlFile(RES + "ElbemexNames.xml").run(2));
		BlockGraph g = BlockGraph.fromXmlFile(RES + "ElbemexNames.xml");
		assertEquals("3.02", g.run(3));
		GBlock gain = g.getById("g");
		assertEquals(2, gain.param("k").value);
		assertEquals(0.5, g.getById("k").param("value").value);
		assertEquals("doubled", gain.param("label").value);
	}

	@Test
	void modelicaIntegratorWithoutDtKeepsItsOwn() throws Exception {
		// y_start 1 plus 2 * 0.5 * 0.1 a step
		assertEquals(1.3, Double.parseDouble(BlockGraph.fromXmlFile(RES + "NoDt.xml").run(4)), 1e-9);
		assertEquals(2.0, Double.parseDouble(BlockGraph.fromXmlFile(RES + "NoDt.xml").run(11)), 1e-9);
	}

	@Test
	void nestedModelIsSimulated() throws Exception {
		// the nested Dbl doubles the ramp (slope 1) at the same tick: 2 * 0.4 at the 5th tick
		BlockGraph g = BlockGraph.fromXmlFile(RES + "Nested.xml");
		assertInstanceOf(CompositeBlock.class, g.getById("d"));
		assertEquals(0.8, Double.parseDouble(g.run(5)), 1e-12);
	}

	@Test
	void nestedOutputIsChosenByTheOriginPort() throws Exception {
		// Lin gives y1 = 3a + b and y2 = -a; lin reads a = 1.6, b = 0.5
		BlockGraph g = BlockGraph.fromXmlFile(RES + "NestedIO.xml");
		g.run(2);
		assertEquals(-1.6, g.getById("other").value);
	}

	@Test
	void eachNestedInstanceComputesFromItsOwnInputs() throws Exception {
		// lin2, of the same class, reads a = b = 0.2
		BlockGraph g = BlockGraph.fromXmlFile(RES + "NestedIO.xml");
		assertEquals(5.3, Double.parseDouble(g.run(2)), 1e-12);
		assertEquals(0.8, (Double) g.getById("third").value, 1e-12);
	}

	@Test
	void destPortNames() {
		BlockGraph g = new BlockGraph();
		assertEquals(1, g.destPort("u"));
		assertEquals(2, g.destPort("u2"));
		assertEquals(3, g.destPort("3"));
		assertEquals(0, g.destPort("0"));
		assertThrows(NumberFormatException.class, () -> g.destPort("trigger"));
	}

	@Test
	void guessValueTriesIntegerThenDouble() {
		BlockGraph g = new BlockGraph();
		assertEquals(3, g.guessValue("3"));
		assertEquals(2.5, g.guessValue("2.5"));
		assertEquals("abc", g.guessValue("abc"));
	}

	@Test
	void causalOrderRunsInputsFirstWhateverTheCreationOrder() {
		// the sum is made before the gains that feed it, and the chain reads this tick's values
		GBlock clk = Base.cyclic(0.1);
		Ramp r = new Ramp(1.0, 0.0, 0.0);
		r.setTrig(clk);
		UnaryBlock g1 = new Gain();
		UnaryBlock g2 = new Gain();
		g1.addParam(2.0);
		g2.addParam(3.0);
		GBlock sum = Base.plusf(g1, g2);
		g1.x = r;
		g2.x = g1;
		sum.setName("Test");
		assertEquals(2 * 0.2 + 6 * 0.2, Double.parseDouble(sum.run(3)), 1e-12);
		assertTrue(sum.causalLevel > g2.causalLevel && g2.causalLevel > g1.causalLevel);
	}

	@Test
	void typeInference() throws Exception {
		BlockGraph g = BlockGraph.fromXmlFile(RES + "ModelicaTest.xml");
		g.codegen();
		// an untyped binary block takes its first operand's type; a switch wants a Boolean condition
		GBlock plus = Base.plusi(Base.input("a"), 1);
		assertFalse(plus.inferType());
		((BinaryBlock) plus).y.inferType();
		assertTrue(plus.inferType());
		assertEquals(ScalarType.Int, plus.type);
		Switch sw = (Switch) Base.switchb(Base.input("c"), 1.0, 2.0);
		assertEquals(ScalarType.Bool, sw.guessTypeOfInput(sw.in(1)));
		GBlock c = sw.in(1);
		c.addDependent(sw);
		assertTrue(c.backwardsInferType());
		assertEquals(ScalarType.Bool, c.type);
		assertEquals(ScalarType.Bool, g.getById("edge").type);
		assertEquals(ScalarType.Double, g.getById("int").type);
	}
}
