/*
 * Loads a formula catalogue through FormulaManagerImpl.getInstance, using the schema manager
 * placed in the binder options, then queries and runs the loaded formulas. Statements cover a
 * named Java class, inline Java source compiled at load time, and the DoNothing and AllwaysTrue
 * elements. The second test expects the load to fail when a test formula carries an evaluation
 * type. Classes compiled from source are deleted once, after all tests.
 */
package com.dalrolia.common.core.expression;

import static org.junit.Assert.*;

import com.dalrolia.common.core.exception.CommonCoreException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.junit.AfterClass;
import org.junit.Test;

public class FormulaManagerImplTest
{
	/**
	 * This is the source of an Evaluator that doubles its Integer initial value. CDATA keeps the
	 * generic angle brackets from needing escapes.
	 */
	static final String SOURCE = "<JavaSource><![CDATA[public class Twice implements "
			+ "com.dalrolia.common.core.expression.interfaces.Evaluator { public Object evaluate(String id, "
			+ "java.util.Map<String, com.dalrolia.common.core.expression.instance.FormulaParamValue> values, "
			+ "Object initial, org.apache.commons.logging.Log log) { return ((Integer) initial) * 2; } }]]></JavaSource>";

	@AfterClass
	public static void removeGeneratedClasses() throws Exception
	{
		FormulaSchemaManager.removeGeneratedClasses();
	}

	@Test
	public void loadsCatalogueFromTheManagerInTheOptions() throws Exception
	{
		FormulaSchemaManager m = new FormulaSchemaManager();
		m.add("FormulaEval", "sum", "EVALUABLE",
				"<Parameter id=\"1\" name=\"function\"/><Parameter id=\"2\" name=\"listValue\">"
						+ "<Treatment prefix=\"x\" readOnly=\"true\"><Selection type=\"$CHILDREN\" levels=\"2\"/></Treatment></Parameter>",
				"<JavaClass>com.dalrolia.common.core.expression.basics.FunctionValueRule</JavaClass>");
		m.add("FormulaEval", "nothing", "EVALUABLE", "<SuportedClass>java.lang.String</SuportedClass>", "<DoNothing/>");
		m.add("FormulaEval", "twice", "EVALUABLE", "", SOURCE);
		m.add("FormulaTest", "true", "TRUE_TESTABLE", "", "<AllwaysTrue/>");
		FormulaManagerImpl fm = (FormulaManagerImpl) FormulaManagerImpl.getInstance(m.options());

		EvalFormula sum = fm.getEvalFormula("sum");
		// FormulaSchemaManager builds the short name as "s" plus the id.
		assertEquals("ssum", sum.getShortName());
		assertEquals("function", sum.getParameter("1").getName());
		// Parameters are found by string id or by int, here 2.
		ParameterTreatment t = sum.getParameter(2).getTreatment();
		// The selection given as $CHILDREN reads back in lower case.
		assertEquals("$children", t.getSelection());
		assertEquals(2, t.getLevels());
		assertEquals("x", t.getPrefix());
		assertTrue(t.isReadOnly());
		// Parameter 1 has no Treatment element, yet its treatment is expected to count as hit by
		// user.
		assertTrue(sum.getParameter(1).getTreatment().isHitByUser());
		assertEquals(FormulaImpl.STATMENT_CLASS, sum.getStatmentType());

		assertTrue(fm.getEvalFormula("nothing").isSuportedClasses("java.lang.String"));
		// DoNothing hands back the initial value unchanged, and the compiled source below turns 21
		// into 42.
		assertEquals("kept", fm.getEvalFormula("nothing").evaluate("nothing", null, "kept", null));
		assertEquals(42, fm.getEvalFormula("twice").evaluate("twice", null, 21, null));
		assertTrue(fm.getTestFormula("true").test("true", null, null, null));
		assertEquals(FormulaImpl.EVALUATOR, fm.getTypeFormula("sum"));
		assertEquals(FormulaImpl.TESTER, fm.getTypeFormula("true"));
		assertNull(fm.getTypeFormula("unknown"));
	}

	@Test
	public void typeNotAcceptedFailsTheLoad()
	{
		FormulaSchemaManager m = new FormulaSchemaManager();
		m.add("FormulaEval", "nothing", "EVALUABLE", "", "<DoNothing/>");
		// A TESTABLE type was accepted for a test formula, but EVALUABLE here must make the whole
		// load fail.
		m.add("FormulaTest", "bad", "EVALUABLE", "", "<AllwaysTrue/>");
		try
		{
			FormulaManagerImpl.getInstance(m.options());
			fail("EVALUABLE is no test formula type");
		}
		catch (CommonCoreException e)
		{
			// The sought text may sit in a cause, so the full stack trace is searched.
			assertTrue(ExceptionUtils.getFullStackTrace(e).contains("Bad Formula Object Class type"));
		}
	}
}
