package com.dalrolia.common.circularbuffer.interfaces;

/**
 * Interface of a buffer message
 */
public interface BufferMessage {
	/**
	 * Get the message to be written in the buffer file
	 * @return The message
	 */
	String getMessage();
	
	/**
	 * Get the total length of the message
	 * @return the length
	 */
	int getLength(String encoding);
	 
	/**
	 * Unlike getLength, this takes no encoding argument.
	 */
	int getMaxLength();

	/** Get string representation for the message.
	 * 
	 * @return the string representation.
	 */
	String toStringRepresentation();
}
