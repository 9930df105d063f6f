/*
 * Resolves a formula string to its value as an untyped object.
 */
package com.dalrolia.common.core.expression.interfaces;

public interface ReferenceResolver {

    public Object getValue(final String formula);
}
