package com.dalrolia.common.core.exception;

/**
 * Exception soulevée lorsque la méthode demandée n'existe pas sur l'objet
 */
public class MethodNotFoundException extends CommonCoreException
{

	private static final long serialVersionUID = 1L;

	public MethodNotFoundException(String message)
	{
		super(message);
	}

}
