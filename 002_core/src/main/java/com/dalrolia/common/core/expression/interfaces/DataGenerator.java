/*
 * Declares a source of generated values, set up through initialize() and drawn one object at a
 * time through nextData().
 */
package com.dalrolia.common.core.expression.interfaces;

public interface DataGenerator {

    public void initialize();

    public Object nextData();
}
