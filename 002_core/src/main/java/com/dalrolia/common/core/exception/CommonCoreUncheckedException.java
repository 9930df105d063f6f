/*
 * Unchecked exception for this core library; each constructor passes its message, cause or both
 * straight to RuntimeException, so it can be thrown without being declared.
 */
package com.dalrolia.common.core.exception;

/**
 * Class d'exception unchecked du CommonCore
 */
public class CommonCoreUncheckedException extends RuntimeException
{
	private static final long serialVersionUID = -8103564801622811784L;

	public CommonCoreUncheckedException()
	{
		super();
	}

	public CommonCoreUncheckedException(String message)
	{
		super(message);
	}

	public CommonCoreUncheckedException(String message, Throwable cause)
	{
		super(message, cause);

	}

	public CommonCoreUncheckedException(Throwable cause)
	{
		super(cause);
	}
}
