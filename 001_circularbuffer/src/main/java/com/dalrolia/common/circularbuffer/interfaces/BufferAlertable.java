package com.dalrolia.common.circularbuffer.interfaces;

/**
 * Interface to notify the alert
 */
public interface BufferAlertable {
	/**
	 * Notify the alert when the buffer is near full size
	 */
	public void notifyAlert();
}
