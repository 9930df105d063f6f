package com.dalrolia.common.circularbuffer;

import com.dalrolia.common.circularbuffer.interfaces.BufferMessage;
import com.dalrolia.common.circularbuffer.interfaces.CircularBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CircularBuffer implementation - This implementation keeps the buffer in memory
 * 
 */
public class CircularObjectBufferMemory implements CircularBuffer {
	private final static Log log = LogFactory.getLog(CircularObjectBufferMemory.class);
	
	/**
	 * Positions index this array directly; there is no file header in front of them.
	 */
	protected byte[] buffer = null;
	
	/**
	 * Return buffer size
	 */
	public long getBufferSize() {
		return buffer.length;
	}

	/**
	 * Allocate the buffer and fill it with zeros
	 * @param size size of the buffer
	 */
	public void openBuffer( long size ) {
		// The size is cast to int, so it must not exceed Integer.MAX_VALUE.
		buffer = new byte[(int)size];
		for (int i = 0 ; i < buffer.length ; i++) buffer[i] = 0;
	}
	
	/**
	 * Nothing to close for a memory buffer
	 */
	public void closeBuffer() { }

	/* (non-Javadoc)
	 * @see com.dalrolia.common.circularbuffer.interfaces.CircularBuffer#write(long, java.lang.Object, long, long)
	 */
	public void write(long srcPos, Object dest, long destPos, long length) { }

	/* (non-Javadoc)
	 * @see com.dalrolia.common.circularbuffer.interfaces.CircularBuffer#read(java.lang.Object, long, long, long)
	 */
	public void read(Object src, long srcPos, long destPos, long length) { }

	/**
	 * Read buffer at position readPosition
	 * @param readPosition position to read
	 * @return Buffer message read 
	 * @throws Exception 
	 */
	public BufferMessage read( long readPosition ) throws Exception {
		return read(readPosition, null);
	}
	
	/**
	 * Read buffer at position readPosition
	 * @param readPosition position to read
	 * @param charsetName a string containing the name of the Charset encoding 
	 * @return Buffer message read 
	 * @throws Exception 
	 */
	public BufferMessage read(long readPosition, String charsetName ) throws Exception {
		// Same record layout as the file buffer: length digits, ':', then payload bytes starting
		// after the separator.
		int length = Integer.parseInt( new String(buffer, (int)readPosition, BufferMessageImpl.HEADER_LENGTH) );
		String message = null;
		if (charsetName==null) {
			message = new String(buffer, (int)readPosition + BufferMessageImpl.HEADER_LENGTH + 1, length);
		} else {
			message = new String(buffer, (int)readPosition + BufferMessageImpl.HEADER_LENGTH + 1, length, charsetName);
		}
        
	    BufferMessageImpl msg = new BufferMessageImpl(message, charsetName);
	    if (msg.getMessage()!=null)
	    	return msg;
	    else
	    	return null;
	}
	
	/**
	 * Write in buffer at position writePosition
	 * @param writePosition position to write
	 * @param message Buffer message to write 
	 * @throws Exception 
	 */
	public void write(long writePosition, BufferMessage message ) throws Exception {
		write(writePosition, message, null);
	}

	/**
	 * Write in buffer at position writePosition
	 * @param writePosition position to write
	 * @param message Buffer message to write
	 * @param charsetName a string containing the name of the Charset encoding 
	 * @throws Exception 
	 */
	public void write(long writePosition, BufferMessage message, String charsetName ) throws Exception {
		if (message!=null) {
			byte[] b = null;
			if (charsetName==null) 
				b =  message.toStringRepresentation().getBytes();
			else
				b = message.toStringRepresentation().getBytes(charsetName);
			//Write buffer message
			for (int i = 0 ; i < b.length ; i++){
				// There is no wrap: a record running past the end throws
				// ArrayIndexOutOfBoundsException.
				buffer[(int)writePosition + i] = b[i];
			}
		}
	}
	
	/**
	 * Resize memory buffer
	 * @param size new buffer size 
	 * @param nbMsgToRead number of messages remain to read for ensure that buffer can be resize
	 * @return true if the buffer has been recreated
	 */
	public boolean resize(long size, long nbMsgToRead) {
		// A shrink is allowed only when no messages are pending, and it discards all content
		// (returns true). With pending messages it only logs a warning.
		if (size < getBufferSize())
			if (nbMsgToRead==0){
				buffer = new byte[(int)size];
				return true;
			}else
				log.warn("Can't resize buffer !");
		
		// Growth keeps existing bytes at the same positions and zero-fills the new tail.
		if (size > getBufferSize()){
			int i = 0;
			byte[] newbuffer = new byte[(int)size];
			
			for (i = 0 ; i < buffer.length ; i++) newbuffer[i] = buffer[i];
			for (; i < newbuffer.length ; i++) newbuffer[i] = 0;
			
			buffer = newbuffer;
		}
		
		return false;
	}

	/** @return init write position */
	public long getInitWritePosition() {
		// Nothing persists in memory, so every start position and count is 0.
		return 0;
	}

	/** @return init read position */
	public long getInitReadPosition() {
		return 0;
	}

	/** @return init number of message to read */
	public long getInitNbMsgToRead() {
		return 0;
	}

	/** @return init max write position */
	public long getInitMaxWritePosition() {
		return 0;
	}

	/**
	 * No header parameters are stored for a memory buffer
	 * @param writePosition Write position in the buffer
	 * @param readPosition Read position in the buffer
	 * @param nbMsgToRead Number of message to be read 
	 * @param maxWritePosition Max write position 
	 */
	public void setHeaderParameters(long writePosition, long readPosition, long nbMsgToRead, long maxWritePosition) { }

	public boolean isClosed() {
		// True until openBuffer allocates the array; closeBuffer does not clear it.
		return buffer == null;
	}
}
