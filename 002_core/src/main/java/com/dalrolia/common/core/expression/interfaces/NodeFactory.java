/*
 * Builds FunctionNode instances from a context, range, value, property and string parameters,
 * exposes a double epsilon, and checks XML content against a range.
 */
package com.dalrolia.common.core.expression.interfaces;

import java.util.Map;

public interface NodeFactory {

    public double getEpsilon();

    public FunctionNode getNodeInstance(final Object context, final String range, final String value, final String property, final Map<String, String> params);

    public boolean isXmlTagValide(final String range, final String content);
}
