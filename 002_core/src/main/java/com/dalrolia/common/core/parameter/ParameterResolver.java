/*
 * Declares a parameter source that resolves a value from a parameterMagicId string and exposes its
 * raw parameter map and a context.
 */
package com.dalrolia.common.core.parameter;

import java.util.Map;

public interface ParameterResolver {

    public String getResolvedValue(String parameterMagicId);

    public Map getParameters();

    public Object getContext();
}
