package com.dalrolia.common.circularbuffer.interfaces;

/**
 * Returns a boolean, unlike the void sendMessage of the QLT senders.
 */
public interface MessageSender {
	/**
	 * send the message
	 * 
	 * @param str
	 * @throws Exception
	 */
	public boolean sendMessage(String str) throws Exception;
}
