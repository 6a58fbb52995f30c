package com.elbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** C code from models and diagrams, run with tcc. */
public class CodegenTest {

	static final String RES = "src/test/resources/";

	@Test
	void modelicaModelRunsUnderTcc() throws Exception {
		// 100 ticks: the integrator passes the limit 0.75, the edge samples 1*(3*0.75) + 2*1
		assertEquals("4.25", BlockGraph.fromXmlFile(RES + "ModelicaTest.xml").runC().trim());
		File c = new File(System.getProperty("elbemex.cdir"), "ModelicaTest.c");
		c.delete();
		BlockGraph.fromXmlFile(RES + "ModelicaTest.xml").codegen2file();
		assertTrue(Files.readString(c.toPath()).contains("void ModelicaTest()"));
	}

	@Test
	void generatedCodeRules() throws Exception {
		BlockGraph g = BlockGraph.fromXmlFile(RES + "ModelicaTest.xml");
		g.codegen();
		String c = g.toC();
		// inputs and outputs, then states as initialised statics
		assertTrue(c.contains("int force;\ndouble Test;"), c);
		assertTrue(c.contains("double integ = 0;\nint rise_s = false;\ndouble held = 0.0;"), c);
		// a variable only for several readers; a single reader gets the expression inlined
		assertTrue(c.contains("\tdouble limit;\n\tdouble integ_next = integ;\n\tint on;\n\tint rise;"), c);
		assertFalse(c.contains("double gain"), c);
		assertTrue(c.contains("held = ((1.0 * (limit * 3)) + (2 * 1.0));"), c);
		// code under a derived clock goes inside an if on that clock
		assertTrue(c.contains("if (rise){\n\t\t\n/* held */"), c);
		assertTrue(c.contains("printf(\"%g\\n\", Test);"), c);
	}

	@Test
	void nestedModelStaticsAreHoistedOneSetPerBlock() throws Exception {
		BlockGraph g = BlockGraph.fromXmlFile(RES + "NestedC.xml");
		g.codegen();
		String c = g.toC();
		assertTrue(c.contains("// Static variables\ndouble integ = 0.5;\ndouble dbl_y;\ndouble dbl2_y;\n"), c);
		assertTrue(c.contains("dbl_y = (integ * 2.0);"), c);
		assertTrue(c.contains("dbl2_y = (dbl_y * 2.0);"), c);
		// dbl doubles the integrator before its 100th step, dbl2 doubles dbl: (2 + 4) * (0.5 + 99 * 3 * 0.1)
		assertEquals("181.2", BlockGraph.fromXmlFile(RES + "NestedC.xml").runC().trim());
		assertEquals(181.2, Double.parseDouble(BlockGraph.fromXmlFile(RES + "NestedC.xml").run(100)), 1e-9);
	}

	@Test
	void baseDiagramRunsUnderTcc() throws Exception {
		GBlock cnt = Base.count(Base.cyclic(0.1));
		Output out = Base.output("Test", Base.multi(cnt, cnt));
		assertEquals("10000", out.runC().trim()); // 100 ticks counted, squared
	}

	/** what the C program prints and the simulation's value after 100 steps, both the expected one */
	static void assertCAndSimulation(double expected, GBlock test) throws Exception {
		assertEquals(expected, Double.parseDouble(test.runC()), 1e-9);
		assertEquals(expected, Double.parseDouble(test.run(100)), 1e-9);
	}

	/** an integrator of 2 from -1, times k */
	static Integrator level(double k) {
		Integrator lvl = new Integrator(2.0, 0.1, -1.0, k);
		lvl.setTrig(Base.cyclic(0.1));
		lvl.setName("level");
		return lvl;
	}

	@Test
	void inlinedExpressionsKeepTheirGrouping() throws Exception {
		// the level passes 5 and is limited there: 3 * 5 - 0.5
		assertCAndSimulation(14.5, Base.output("Test", Base.minusf(Base.multf(new Saturation(level(1.0), 0.0, 5.0), 3.0), 0.5)));
	}

	@Test
	void stateBlocksUpdateAfterTheirReaders() throws Exception {
		// the 100th step reads the level after 99 steps, 8.9, and the pre of its pre the one after 97
		Integrator lvl = level(0.5);
		Pre last = Base.pre(lvl, 0.0);
		Pre before = Base.pre(last, 0.0);
		last.setName("last");
		before.setName("before");
		assertCAndSimulation(3 * 8.9 - 8.7, Base.output("Test", Base.minusf(Base.multf(lvl, 3.0), before)));
	}

	@Test
	void preStartsFromItsInitialValue() throws Exception {
		// the sum over 99 steps of the pre: 7, then the level 2k two steps back
		Integrator lvl = new Integrator(2.0, 1.0, 0.0, 1.0);
		GBlock clk = Base.cyclic(0.1);
		lvl.setTrig(clk);
		Integrator sum = new Integrator(Base.pre(lvl, 7.0), 1.0, 0.0, 1.0);
		sum.setTrig(clk);
		sum.setName("sum");
		assertCAndSimulation(7 + 2 * 97 * 98 / 2, Base.output("Test", sum));
	}

	@Test
	void modelicaIntegratorUsesItsDt() throws Exception {
		// the PI controller: 2 * 0.1 + 99 steps of 0.1 * 0.5 * 0.5
		assertEquals(0.2 + 99 * 0.025, Double.parseDouble(BlockGraph.fromXmlFile(RES + "PIC.xml").runC()), 1e-9);
		assertEquals(0.2 + 99 * 0.025, Double.parseDouble(BlockGraph.fromXmlFile(RES + "PIC.xml").run(100)), 1e-9);
	}

	@Test
	void countersAndMultiportSwitchesHaveTheirVariable() throws Exception {
		// the count selects 10 then 20; no case matches after, and the switch keeps 20
		MultiportSwitch pick = new MultiportSwitch();
		pick.setName("pick");
		pick.addInput(Base.count(Base.cyclic(0.1)));
		pick.addInput(10.0);
		pick.addInput(20.0);
		assertCAndSimulation(20.0, Base.output("Test", pick));
	}

	@Test
	void multiportSwitchInlinesASelectorWithoutVariable() throws Exception {
		// the converted integrator selects 10 then 20; the switch keeps 20
		assertEquals("20", BlockGraph.fromXmlFile(RES + "SelectOne.xml").runC().trim());
		assertEquals(20.0, Double.parseDouble(BlockGraph.fromXmlFile(RES + "SelectOne.xml").run(100)), 1e-9);
	}

	@Test
	void conversionInlinesASourceWithoutVariable() throws Exception {
		Conversion toDouble = new Conversion();
		toDouble.x(Base.plusi(Base.count(Base.cyclic(0.1)), 1));
		toDouble.type = ScalarType.Double;
		assertCAndSimulation(101 * 2.5, Base.output("Test", Base.multf(toDouble, 2.5)));
	}
}
