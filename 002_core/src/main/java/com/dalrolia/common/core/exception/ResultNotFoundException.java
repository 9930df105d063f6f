package com.dalrolia.common.core.exception;

/**
 * Exception indiquant qu'aucun résultat n'est disponible pour le thread courant
 */
public class ResultNotFoundException extends CommonCoreException
{

	private static final long serialVersionUID = 1L;

	public ResultNotFoundException(String message)
	{
		super(message);
	}

}
