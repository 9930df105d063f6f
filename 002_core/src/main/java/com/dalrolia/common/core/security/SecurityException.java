package com.dalrolia.common.core.security;

/**
 * Exception soulevée lors de la mise en place des sockets sécurisées. Unchecked, as
 * java.lang.SecurityException which it extends.
 */
public class SecurityException extends java.lang.SecurityException
{

	private static final long serialVersionUID = 1L;

	public SecurityException(String message)
	{
		super(message);
	}

	public SecurityException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public SecurityException(Throwable cause)
	{
		super(cause);
	}

}
