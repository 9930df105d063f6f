/*
 * Declares a narrowed set: adding an object, and removing one with a boolean result.
 */
package com.dalrolia.common.core.interfaces;

public interface RestrictedSet {

    public void add(final Object current);

    public boolean remove(final Object current);
}
