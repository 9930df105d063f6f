package com.dalrolia.common.core.exception;

/**
 * Exception soulevéee lorsqu'une validation nécessite de procéder à une nouvelle manipulation pour dépasser la
 * validation.
 * 
 */
public class ValidateRetryException extends CommonCoreException
{

	/**
	 * Checked through CommonCoreException; each constructor only delegates to the matching parent
	 * constructor.
	 */
	private static final long serialVersionUID = -2013698409943571333L;

	public ValidateRetryException()
	{
		super();
	}

	public ValidateRetryException(String message)
	{
		super(message);
	}

	public ValidateRetryException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ValidateRetryException(Throwable cause)
	{
		super(cause);
	}

}
