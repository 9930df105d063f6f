package com.dalrolia.common.core.radiusclient.api.exception;

/**
 * A ModuleNotInitializedException exception means the current module should be properly
 * initialized before any of its services can be accessed.
 */
public class ModuleNotInitializedException extends Exception {

	/**
	 * Takes no arguments, so every instance carries the same fixed message.
	 */
	public ModuleNotInitializedException()
	{
		super("RadiusClientAuthenticationModule must be initialize before you can access this service.");
	}
	
}
