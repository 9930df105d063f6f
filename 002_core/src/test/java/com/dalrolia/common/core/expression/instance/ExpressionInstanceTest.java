/*
 * Validates and runs an ExpressionInstance read from XML, a list of rules that each hold an
 * optional If test formula and a Then evaluation formula. Validation checks them against a small
 * catalogue and the hierarchy from HierarchyTest, resolving formula ids and expanding parameter
 * treatments. After that, getDependencies lists the references the rules need, and getValue runs
 * the rules against a map-backed ReferenceResolver and fills an ExpressionResult. The first rule
 * whose If passes ends the run. A failed validation leaves the instance unvalidated.
 */
package com.dalrolia.common.core.expression.instance;

import static org.junit.Assert.*;

import com.dalrolia.common.core.exception.ValidateException;
import com.dalrolia.common.core.expression.FormulaManagerImpl;
import com.dalrolia.common.core.expression.FormulaSchemaManager;
import com.dalrolia.common.core.expression.interfaces.FormulaManager;
import com.dalrolia.common.core.expression.interfaces.ReferenceResolver;
import com.dalrolia.common.core.util.xml.XmlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * If/then expressions read from XML, validated against a formula catalogue and a hierarchy.
 */
public class ExpressionInstanceTest
{
	/**
	 * Package prefix of the rule classes named in the JavaClass statements.
	 */
	static final String RULE = "com.dalrolia.common.core.expression.basics.";

	static FormulaManager formulae;
	static BasicHierarchyResolver hierarchy;

	@BeforeClass
	public static void catalogue() throws Exception
	{
		FormulaSchemaManager m = new FormulaSchemaManager();
		m.add("FormulaTest", "over", "TESTABLE", "<Parameter id=\"1\" name=\"property\"/>"
				+ "<Parameter id=\"2\" name=\"comparator_value\"/><Parameter id=\"3\" name=\"comparator\"/>",
				"<JavaClass>" + RULE + "PropertyValueRule</JavaClass>");
		// the list values get the separator of parameter 1 as prefix
		m.add("FormulaEval", "join", "EVALUABLE", "<Parameter id=\"1\" name=\"separator\"/>"
				+ "<Parameter id=\"2\" name=\"function\"/><Parameter id=\"3\" name=\"listValue\">"
				+ "<Treatment prefix=\"{1}\"/></Parameter>", "<JavaClass>" + RULE + "StringFunctionValueRule</JavaClass>");
		// the list values are the quantities of the container's children
		m.add("FormulaEval", "count", "EVALUABLE", "<Parameter id=\"1\" name=\"function\"/>"
				+ "<Parameter id=\"2\" name=\"listValue\"><Treatment suffix=\".qty\"><Selection type=\"$children\" levels=\"1\"/>"
				+ "</Treatment></Parameter>", "<JavaClass>" + RULE + "FunctionValueRule</JavaClass>");
		formulae = FormulaManagerImpl.getInstance(m.options());
		// Uses the hierarchy r[a[a1, a2], b] without an id generator, so ids stay plain, such as
		// "a".
		hierarchy = HierarchyTest.read(HierarchyTest.TREE, new BasicHierarchyResolver("H", "id", null));
	}

	@AfterClass
	public static void removeGeneratedClasses() throws Exception
	{
		FormulaSchemaManager.removeGeneratedClasses();
	}

	static String value(int id, String content)
	{
		// Every value is typed STRING; content holds literal Value and Reference elements.
		return "<ParameterValue id=\"" + id + "\" type=\"STRING\">" + content + "</ParameterValue>";
	}

	/**
	 * Rule one says: if amount > 100, concat "a" and the reference name, with separator x as
	 * prefix. Rule two has no If and sums the quantities of the current object's children.
	 */
	static final String EXPRESSION = "<ExpressionInstance><RuleInstance><IfFormulaInstance id=\"over\">"
			+ value(1, "<Reference>amount</Reference>") + value(2, "<Value>100</Value>") + value(3, "<Value>&gt;</Value>")
			+ "</IfFormulaInstance><ThenFormulaInstance id=\"join\">" + value(1, "<Value>x</Value>")
			+ value(2, "<Value>concat</Value>") + value(3, "<Value>a</Value><Reference>name</Reference>")
			+ "</ThenFormulaInstance></RuleInstance><RuleInstance><ThenFormulaInstance id=\"count\">"
			+ value(1, "<Value>sum</Value>") + "</ThenFormulaInstance></RuleInstance></ExpressionInstance>";

	static ExpressionInstanceImpl read(String xml) throws Exception
	{
		ExpressionInstanceImpl e = new ExpressionInstanceImpl();
		XmlUtil.xmlStringToObjects("ExpressionInstance", xml, e, HierarchyTest.noSchema());
		return e;
	}

	/**
	 * Unknown references resolve to null through the map.
	 */
	static ExpressionResult run(ExpressionInstanceImpl e, final Map<String, Object> values)
	{
		ExpressionResult result = new ExpressionResult();
		e.getValue(new ReferenceResolver()
		{
			public Object getValue(String formula)
			{
				return values.get(formula);
			}
		}, result, null);
		return result;
	}

	@Test
	public void stopsAtTheFirstRuleWhoseIfPasses() throws Exception
	{
		ExpressionInstanceImpl e = read(EXPRESSION);
		// "r" is the object whose $children selection gives a and b for count.
		e.validate(formulae, hierarchy, "r");
		assertTrue(e.isValidated());

		Set<String> dependencies = new TreeSet<String>();
		e.getDependencies(dependencies);
		// Prefix {1} turns the reference name into xname, and the children of r with suffix .qty
		// give a.qty and b.qty.
		assertEquals("[a.qty, amount, b.qty, xname]", dependencies.toString());

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("amount", 150);
		values.put("xname", "Bob");
		values.put("a.qty", 3);
		values.put("b.qty", "4");
		ExpressionResult result = run(e, values);
		assertTrue(result.shouldReturn);
		// The literal a becomes xa and xname resolves to Bob, so the result is "xa" + "Bob".
		// shouldReturn is true because rule one's If held.
		assertEquals("xaBob", result.newValue);

		values.put("amount", 50);
		result = run(e, values);
		assertFalse(result.shouldReturn);
		// At 50 the If fails and rule two runs, summing 3 and "4" to 7.0. shouldReturn stays
		// false.
		assertEquals(7.0, result.newValue);
	}

	@Test
	public void unknownFormulaFailsValidation() throws Exception
	{
		ExpressionInstanceImpl e = read("<ExpressionInstance><RuleInstance><ThenFormulaInstance id=\"none\"/>"
				+ "</RuleInstance></ExpressionInstance>");
		try
		{
			e.validate(formulae, hierarchy, "r");
			fail("no formula 'none'");
		}
		catch (ValidateException expected)
		{
			assertFalse(e.isValidated());
		}
		// Running an unvalidated instance is expected to give shouldReturn true and a null value,
		// not an exception.
		ExpressionResult result = run(e, new HashMap<String, Object>());
		assertTrue(result.shouldReturn);
		assertNull(result.newValue);
	}
}
