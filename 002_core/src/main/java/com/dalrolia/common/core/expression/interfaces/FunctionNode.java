/*
 * Describes a formula tree node that reports whether it is a value, a reference or an operator,
 * and exposes its type and children. It yields a real value through a ReferenceResolver, or a
 * simulated one drawn from a DataGenerator, each optionally with a ParameterResolver.
 */
package com.dalrolia.common.core.expression.interfaces;

import com.dalrolia.common.core.parameter.ParameterResolver;

import java.util.List;

public interface FunctionNode {
    boolean isValue();

    boolean isReference();

    boolean isOperator();

    String getNodeType();

    List getChildList();

    Object getValue(ReferenceResolver referenceResolver);

    Object getValue(ReferenceResolver referenceResolver, ParameterResolver parameterResolver);

    Object getSimulatedValue(ReferenceResolver context, DataGenerator dataGenerator);

    Object getSimulatedValue(ReferenceResolver context, ParameterResolver params, DataGenerator dataGenerator);

    String getFormula();
}
