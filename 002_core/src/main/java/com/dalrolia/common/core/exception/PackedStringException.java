package com.dalrolia.common.core.exception;

/**
 * Exception spécifique liée à la gestion des PackedString Classe d'exception checked du Core
 */
public class PackedStringException extends CommonCoreException
{

    /**
     * Checked through CommonCoreException; each constructor only delegates to the matching parent
     * constructor.
     */
    private static final long serialVersionUID = 2915135652948167232L;

	public PackedStringException()
	{
		super();
	}

	public PackedStringException(String message)
	{
		super(message);
	}

	public PackedStringException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public PackedStringException(Throwable cause)
	{
		super(cause);
	}

}
