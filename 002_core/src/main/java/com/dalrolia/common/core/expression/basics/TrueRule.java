/*
 * Tester that always succeeds: it ignores the formula id, parameters, initial value and log and
 * returns true without reading any parameter.
 */
package com.dalrolia.common.core.expression.basics;

import com.dalrolia.common.core.expression.instance.FormulaParamValue;
import com.dalrolia.common.core.expression.interfaces.Tester;

import java.util.Map;

import org.apache.commons.logging.Log;

public class TrueRule implements Tester
{
	@Override
	public boolean test(String formulaId, Map<String, FormulaParamValue> paramValues,Object initialValue, Log log) throws Exception
	{
		return true;
	}

}
