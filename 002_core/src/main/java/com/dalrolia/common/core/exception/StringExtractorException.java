package com.dalrolia.common.core.exception;

/**
 * Exception spécifique liée à la gestion des StringExtractor Classe d'exception checked du Core
 */
public class StringExtractorException extends CommonCoreException
{

	/**
	 * Checked through CommonCoreException; each constructor only delegates to the matching parent
	 * constructor.
	 */
	private static final long serialVersionUID = -1692924930155526874L;

	public StringExtractorException()
	{
		super();
	}

	public StringExtractorException(String message)
	{
		super(message);
	}

	public StringExtractorException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public StringExtractorException(Throwable cause)
	{
		super(cause);
	}

}
