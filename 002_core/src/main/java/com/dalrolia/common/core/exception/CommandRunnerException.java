package com.dalrolia.common.core.exception;

/**
 * Exception soulevée lors de l'exécution d'une commande externe
 */
public class CommandRunnerException extends CommonCoreException
{

	private static final long serialVersionUID = 1L;

	public CommandRunnerException(String message)
	{
		super(message);
	}

	public CommandRunnerException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
