/*
 * Declares one call that adds an object's dependencies into a set the caller supplies.
 */
package com.dalrolia.common.core.expression.interfaces;

import java.util.Set;

public interface Dependency {

    public void getDependencies(Set depends);
}
