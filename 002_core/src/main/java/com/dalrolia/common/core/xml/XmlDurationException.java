/*
 * Thrown by XmlDuration when a duration string cannot be parsed; its constructors only pass the
 * message and cause on to the parent.
 */
package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.exception.CommonCoreException;

/**
 * 
 * Exception for XmlDuration object
 * 
 */
public class XmlDurationException extends CommonCoreException
{

	private static final long serialVersionUID = 8431459589809805333L;

	public XmlDurationException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public XmlDurationException(String message)
	{
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public XmlDurationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public XmlDurationException(Throwable cause)
	{
		super(cause);
	}
}
