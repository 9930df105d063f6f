/*
 * Describes an expression that extends Dependency and can be empty. It is validated against a
 * FormulaManager and a HierarchyResolver under its own name, throwing ValidateException, and
 * reports whether validation ran. It writes its value into a supplied ExpressionResult.
 */
package com.dalrolia.common.core.expression.interfaces;

import com.dalrolia.common.core.exception.ValidateException;
import com.dalrolia.common.core.expression.instance.ExpressionResult;

import java.util.Set;

import org.apache.commons.logging.Log;

public interface ExpressionInstance extends Dependency {

    boolean isEmpty();

    void getDependencies(Set dependencies);

    void validate(FormulaManager formulaManager, HierarchyResolver hierarchyResolver, String selfName) throws ValidateException;

    boolean isValidated();

    void getValue(ReferenceResolver referenceResolver, ExpressionResult expressionResult, Log logger);
}
