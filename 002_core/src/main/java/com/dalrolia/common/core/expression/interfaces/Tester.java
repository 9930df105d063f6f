/*
 * Declares a boolean test of a formula string against named parameters, a context and a Log,
 * letting any failure escape as Exception.
 */
package com.dalrolia.common.core.expression.interfaces;

import com.dalrolia.common.core.expression.instance.FormulaParamValue;

import java.util.Map;

import org.apache.commons.logging.Log;

public interface Tester {

    public boolean test(final String formula, final Map<String, FormulaParamValue> params, final Object context, final Log logger) throws Exception;

}
