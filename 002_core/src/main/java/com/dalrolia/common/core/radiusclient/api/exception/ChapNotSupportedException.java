package com.dalrolia.common.core.radiusclient.api.exception;

/**
 * A ChapNotSupportedException exception means the current implementation of the
 * radius client controller does not support the chap authentication mode.
 */
public class ChapNotSupportedException extends Exception {
	
	@SuppressWarnings("unchecked")
	public ChapNotSupportedException(Class controllerClass)
	{
		// The message names the concrete controller class, so the log shows which implementation
		// refused CHAP.
		super("CHAP authentication mode not supported by the radius client implementation: "+controllerClass.getName());
	}
}
