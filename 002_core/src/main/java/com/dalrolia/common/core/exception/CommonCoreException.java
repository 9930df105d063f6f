package com.dalrolia.common.core.exception;

/**
 * Classe d'exception checked du CommonCore, parent des exceptions checked du Core
 */
public class CommonCoreException extends Exception
{

	private static final long serialVersionUID = 1L;

	public CommonCoreException()
	{
		super();
	}

	public CommonCoreException(String message)
	{
		super(message);
	}

	public CommonCoreException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public CommonCoreException(Throwable cause)
	{
		super(cause);
	}

}
