/*
 * Declares how a formula string is evaluated to an untyped result from named FormulaParamValue
 * parameters, a context object and a commons-logging Log, with any failure thrown as Exception.
 */
package com.dalrolia.common.core.expression.interfaces;

import com.dalrolia.common.core.expression.instance.FormulaParamValue;

import java.util.Map;

import org.apache.commons.logging.Log;

public interface Evaluator {

    public Object evaluate(final String formula, final Map<String, FormulaParamValue> params, final Object context, final Log logger) throws Exception;
}
