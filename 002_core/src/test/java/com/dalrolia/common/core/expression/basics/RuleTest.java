/*
 * Runs the built-in rules of the basics package through TestFormula and EvalFormula, using
 * parameter maps shaped like those a validated expression passes. The tests place values at
 * varying ids, so the rules find them by parameter name. The comparison rules read property,
 * comparator_value and one of comparator, number_comparator or string_comparator. The function
 * rules read function and listValue. Numeric results come back as doubles. The tests also probe
 * which comparator wins, case handling and how null list entries are skipped.
 */
package com.dalrolia.common.core.expression.basics;

import static org.junit.Assert.*;

import com.dalrolia.common.core.expression.EvalFormula;
import com.dalrolia.common.core.expression.FormulaImpl;
import com.dalrolia.common.core.expression.TestFormula;
import com.dalrolia.common.core.expression.instance.FormulaParamValue;
import com.dalrolia.common.core.util.NamedObject;
import com.dalrolia.common.core.util.NamedObjectListImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The built-in rules, through the formulas that hold them.
 */
public class RuleTest
{
	/** Parameter values as a validated expression hands them over: name, then its values. */
	static Map<String, FormulaParamValue> params(Object[]... parameters)
	{
		// Keys are the 1-based position of each array, so the second parameter gets id "2".
		Map<String, FormulaParamValue> map = new HashMap<String, FormulaParamValue>();
		for (int i = 0; i < parameters.length; i++)
		{
			FormulaParamValue v = new FormulaParamValue();
			v.paramId = String.valueOf(i + 1);
			v.paramName = (String) parameters[i][0];
			v.namedObjects = new NamedObjectListImpl();
			// Element 0 is the parameter name. Each later element, null included, becomes one
			// unnamed NamedObject.
			for (int k = 1; k < parameters[i].length; k++)
				v.namedObjects.add(new NamedObject(null, parameters[i][k]));
			map.put(v.paramId, v);
		}
		return map;
	}

	/**
	 * Varargs helper, so each parameter reads as p(name, values...) inside params.
	 */
	static Object[] p(Object... nameAndValues)
	{
		return nameAndValues;
	}

	static TestFormula tester(Object rule) throws Exception
	{
		TestFormula f = new TestFormula();
		f.setFormulaObject(rule, FormulaImpl.TESTER);
		return f;
	}

	static EvalFormula evaluator(Object rule) throws Exception
	{
		EvalFormula f = new EvalFormula();
		f.setFormulaObject(rule, FormulaImpl.EVALUATOR);
		return f;
	}

	@Test
	public void propertyValueRuleComparesNumbers() throws Exception
	{
		TestFormula f = tester(new PropertyValueRule());
		String[] comparators = { "=", "<>", ">", ">=", "<", "<=" };
		// Expected results for 5 against 3, in the order of comparators; fiveToFive gives those
		// for 5 against 5.
		boolean[] fiveToThree = { false, true, true, true, false, false };
		boolean[] fiveToFive = { true, false, false, true, false, true };
		for (int i = 0; i < comparators.length; i++)
		{
			assertEquals(comparators[i], fiveToThree[i], f.test("p", params(p("property", "5"), p("comparator_value", "3"),
					p("comparator", comparators[i])), null, null));
			// The Integer 5 must equal the string "5.0", so both sides are compared as numbers,
			// not as text.
			assertEquals(comparators[i], fiveToFive[i], f.test("p", params(p("property", 5), p("comparator_value", "5.0"),
					p("number_comparator", comparators[i])), null, null));
		}
		// number_comparator wins over comparator
		assertTrue(f.test("p", params(p("property", "5"), p("comparator_value", "3"), p("number_comparator", ">"),
				p("comparator", "<")), null, null));
		// As an evaluator the rule returns the property as a Double, so "5" gives 5.0.
		assertEquals(5.0, evaluator(new PropertyValueRule()).evaluate("p", params(p("property", "5")), null, null));
	}

	@Test
	public void stringPropertyValueRuleComparesStrings() throws Exception
	{
		TestFormula f = tester(new StringPropertyValueRule());
		String[] comparators = { "=", "<>", "start with", "not start with", "end with", "not end with", "contain",
				"not contain" };
		String[] compared = { "Paris", "Paris", "Pa", "Pa", "is", "is", "ar", "ar" };
		// Each positive comparator holds for "Paris" against its compared text, and each negated
		// one fails.
		boolean[] expected = { true, false, true, false, true, false, true, false };
		for (int i = 0; i < comparators.length; i++)
		{
			assertEquals(comparators[i], expected[i], f.test("s", params(p("property", "Paris"),
					p("comparator_value", compared[i]), p("string_comparator", comparators[i])), null, null));
		}
	}

	@Test
	public void caseSensitiveDecidesWhetherCaseCounts() throws Exception
	{
		TestFormula f = tester(new StringPropertyValueRule());
		Object[] property = p("property", "Paris");
		Object[] value = p("comparator_value", "PARIS");
		Object[] equals = p("string_comparator", "=");
		// Case counts only when case_sensitive is "true". With "false" or no flag, "Paris" equals
		// "PARIS".
		assertFalse(f.test("s", params(property, value, equals, p("case_sensitive", "true")), null, null));
		assertTrue(f.test("s", params(property, value, equals, p("case_sensitive", "false")), null, null));
		assertTrue(f.test("s", params(property, value, equals), null, null));
		assertTrue(f.test("s", params(property, p("comparator_value", "Paris"), equals, p("case_sensitive", "true")),
				null, null));
	}

	@Test
	public void stringPropertyValueRuleEvaluatesToTheProperty() throws Exception
	{
		assertEquals("Paris", evaluator(new StringPropertyValueRule()).evaluate("s", params(p("property", "Paris")), null,
				null));
	}

	@Test
	public void functionValueRules() throws Exception
	{
		EvalFormula f = evaluator(new FunctionValueRule());
		// The list mixes strings, an Integer and a null. The null is skipped and the rest read as
		// 2, 4 and 9.
		Object[] list = p("listValue", "2", 4, null, "9");
		// min gives 2 and MAX gives 9, so function names match in any case. sum is 2+4+9=15 and
		// mean is 15/3=5, so the null is not counted.
		assertEquals(2.0, f.evaluate("f", params(p("function", "min"), list), null, null));
		assertEquals(9.0, f.evaluate("f", params(p("function", "MAX"), list), null, null));
		assertEquals(15.0, f.evaluate("f", params(p("function", "sum"), list), null, null));
		assertEquals(5.0, f.evaluate("f", params(p("function", "mean"), list), null, null));
		// With no values at all, mean yields NaN rather than throwing.
		assertTrue(((Double) f.evaluate("f", params(p("function", "mean"), p("listValue")), null, null)).isNaN());
		// In the tester role the function result 15 is compared with "15" by the plain comparator.
		assertTrue(tester(new FunctionValueRule()).test("f", params(p("function", "sum"), list, p("comparator_value", "15"),
				p("comparator", "=")), null, null));

		EvalFormula s = evaluator(new StringFunctionValueRule());
		// The null is dropped again, and concat joins " a " and "b " untrimmed into " a b ".
		Object[] words = p("listValue", " a ", null, "b ");
		assertEquals(" a b ", s.evaluate("s", params(p("function", "concat"), words), null, null));
		// The trim result "a" matches the first value trimmed.
		assertEquals("a", s.evaluate("s", params(p("function", "trim"), words), null, null));
		assertTrue(tester(new StringFunctionValueRule()).test("s", params(p("function", "trim"), words,
				p("comparator_value", "a"), p("string_comparator", "=")), null, null));
	}
}
