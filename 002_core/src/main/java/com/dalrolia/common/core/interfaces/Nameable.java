/*
 * Declares a name that can be read and replaced.
 */
package com.dalrolia.common.core.interfaces;

public interface Nameable {

    public String getName();

    public void setName(String name);
}
