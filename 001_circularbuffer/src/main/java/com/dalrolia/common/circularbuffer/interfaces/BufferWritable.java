/*
 * Listener contract whose single method passes a BufferMessage to implementers.
 */
package com.dalrolia.common.circularbuffer.interfaces;

public interface BufferWritable {
	public void notifyWrite(BufferMessage message);
}
