/*
 * Reads the property parameter as a string through RuleUtil; test hands it to the string
 * comparator named by string_comparator against comparator_value, lowercasing both unless
 * case_sensitive is true.
 */
package com.dalrolia.common.core.expression.basics;

import com.dalrolia.common.core.expression.instance.FormulaParamValue;
import com.dalrolia.common.core.expression.interfaces.Evaluator;
import com.dalrolia.common.core.expression.interfaces.Tester;

import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * test() compares the "property" value as a string. evaluate() returns that string.
 */
public class StringPropertyValueRule implements Tester, Evaluator
{

	@Override
	public boolean test(String formulaId, Map<String, FormulaParamValue> paramValues,
			Object initialValue, Log log) throws Exception
	{
		boolean b = false;
		
		// A missing property gives null here, and the comparator calls methods on val, so test
		// needs the property parameter.
		String val = RuleUtil.getStringPropertyValue(formulaId, paramValues, log);
		boolean valid = RuleUtil.getStringComparatorValueResult(formulaId, paramValues, log, val);
		b = valid;
		
		return b;
	}

	@Override
	public Object evaluate(String formulaId,
			Map<String, FormulaParamValue> paramValues,
			Object initialValue, Log log) throws Exception
	{
		
		// Returns null when the property parameter is missing.
		return RuleUtil.getStringPropertyValue(formulaId, paramValues, log);
	}

}
