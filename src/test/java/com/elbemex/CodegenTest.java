package com.elbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** C code from models and diagrams, run with tcc (J3 C side, J4). */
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
		assertTrue(c.contains("\tdouble limit;\n\tint on;\n\tint rise;"), c);
		assertFalse(c.contains("double gain"), c);
		assertTrue(c.contains("held = 1.0 * limit * 3 + 2 * 1.0;"), c);
		// code under a derived clock goes inside an if on that clock
		assertTrue(c.contains("if (rise){\n\t\t\n/* held */"), c);
		assertTrue(c.contains("printf(\"%g\\n\", Test);"), c);
	}

	@Test
	void nestedModelStaticsAreHoisted() throws Exception {
		BlockGraph g = BlockGraph.fromXmlFile(RES + "NestedC.xml");
		g.codegen();
		String c = g.toC();
		assertTrue(c.contains("// Static variables\ndouble integ = 0.5;\ndouble y;\n\nvoid NestedC()\n{\n\t{"), c);
		assertTrue(c.contains("y = integ * 2.0;"), c);
		// y is twice the integrator before its 100th step: 2 * (0.5 + 99 * 3 * 0.1)
		assertEquals("60.4", BlockGraph.fromXmlFile(RES + "NestedC.xml").runC().trim());
		assertEquals(60.4, Double.parseDouble(BlockGraph.fromXmlFile(RES + "NestedC.xml").run(100)), 1e-9);
	}

	@Test
	void baseDiagramRunsUnderTcc() throws Exception {
		GBlock cnt = Base.count(Base.cyclic(0.1));
		Output out = Base.output("Test", Base.multi(cnt, cnt));
		assertEquals("10000", out.runC().trim()); // 100 ticks counted, squared
	}
}
