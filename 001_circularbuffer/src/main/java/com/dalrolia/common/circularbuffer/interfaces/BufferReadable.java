package com.dalrolia.common.circularbuffer.interfaces;

/**
 * Callback notified with each message read from the buffer.
 */
public interface BufferReadable {
	/**
	 * Notify that a message has been read
	 */
	public void notifyRead(BufferMessage message);
}
