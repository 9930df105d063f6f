/*
 * Numeric aggregate rule: both methods compute the function parameter (min, max, sum or mean) over
 * the listValue parameter through RuleUtil. test then compares that number with comparator_value
 * using number_comparator, or comparator when that is absent, while evaluate returns the number
 * itself.
 */
package com.dalrolia.common.core.expression.basics;

import com.dalrolia.common.core.expression.instance.FormulaParamValue;
import com.dalrolia.common.core.expression.interfaces.Evaluator;
import com.dalrolia.common.core.expression.interfaces.Tester;

import java.util.Map;

import org.apache.commons.logging.Log;

public class FunctionValueRule implements Tester,Evaluator
{

	@Override
	public boolean test(String formulaId, Map<String, FormulaParamValue> paramValues,
			Object initialValue, Log log) throws Exception
	{
		boolean b = false;
		
		double val = RuleUtil.getDoubleFunctionValueResult(formulaId, paramValues, log);
		boolean valid = RuleUtil.getDoubleComparatorValueResult(formulaId, paramValues, log, val);
		b = valid;
		
		return b;
	}

	@Override
	public Object evaluate(String formulaId,
			Map<String, FormulaParamValue> paramValues,
			Object initialValue, Log log) throws Exception
	{
		
		double d = RuleUtil.getDoubleFunctionValueResult(formulaId, paramValues, log);
		
		// An empty list or an unknown function gives NaN, which is returned as a Double rather
		// than null.
		return new Double(d);
	}

}
