/*
 * Checked exception of the circular buffer and parent of BufferOverflowException; the two-argument
 * constructor keeps the underlying cause for the caller.
 */
package com.dalrolia.common.circularbuffer.exception;

/**
 * Exception checked du buffer circulaire
 */
public class CircularBufferException extends Exception
{

	private static final long serialVersionUID = 1L;

	public CircularBufferException(String message)
	{
		super(message);
	}

	public CircularBufferException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
