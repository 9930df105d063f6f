/*
 * Checked exception for a failed validation; it carries only a message, with no cause.
 */
package com.dalrolia.common.core.exception;

/**
 * Exception soulevée lorsqu'une validation échoue
 */
public class ValidateException extends CommonCoreException
{

	private static final long serialVersionUID = 1L;

	public ValidateException(String message)
	{
		super(message);
	}

}
