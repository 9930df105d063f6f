/*
 * Declares turning an object into a string, given a caller-supplied context.
 */
package com.dalrolia.common.core.interfaces;

public interface StringRepresentable {

    public String toStringRepresentation(Object context);
}
