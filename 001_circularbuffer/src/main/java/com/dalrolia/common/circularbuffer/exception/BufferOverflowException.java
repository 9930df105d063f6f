package com.dalrolia.common.circularbuffer.exception;

/**
 * Exception soulevée par une écriture non bloquante dans un buffer plein
 */
public class BufferOverflowException extends CircularBufferException
{

	private static final long serialVersionUID = 1L;

	public BufferOverflowException(String message)
	{
		super(message);
	}

}
