package com.dalrolia.common.core.bytecode.interfaces;

//===================
public interface Invocator
{
	// ===================
    boolean invokeMethod(Object o, Class<?> retClass, String aMethodName,  Object[] params);	
    // ===================
    boolean invokeVoidMethod(Object o, String methodName,  Object[] params);
    // ===================
    Object getResult();
    // ===================
    Throwable getException();
    // ===================
    void reset();
    // ===================
    void refreshCache();
    // ===================
};
//===================
