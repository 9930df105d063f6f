/*
 * Evaluator that ignores the formula id, parameters and log and returns initialValue unchanged, so
 * a formula using it passes its input through.
 */
package com.dalrolia.common.core.expression.basics;

import com.dalrolia.common.core.expression.instance.FormulaParamValue;
import com.dalrolia.common.core.expression.interfaces.Evaluator;

import java.util.Map;

import org.apache.commons.logging.Log;

public class NothingRule implements Evaluator
{

	@Override
	public Object evaluate(String formulaId,
			Map<String, FormulaParamValue> paramValues,
			Object initialValue, Log log) throws Exception
	{
		return initialValue;
	}

}
