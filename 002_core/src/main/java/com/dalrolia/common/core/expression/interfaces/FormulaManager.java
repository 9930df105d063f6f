/*
 * Looks up formulas by name: evaluation and test formulas come back as EvalFormula and TestFormula
 * objects, type formulas as plain strings.
 */
package com.dalrolia.common.core.expression.interfaces;

import com.dalrolia.common.core.expression.EvalFormula;
import com.dalrolia.common.core.expression.TestFormula;

public interface FormulaManager {

    public EvalFormula getEvalFormula(String name);

    public TestFormula getTestFormula(String name);

    public String getTypeFormula(String name);
}
