package com.dalrolia.common.core.exception;

/**
 * Exception soulevée lors de la création d'une archive zip
 */
public class ZipperException extends CommonCoreException
{

	private static final long serialVersionUID = 1L;

	public ZipperException(String message)
	{
		super(message);
	}

	public ZipperException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
