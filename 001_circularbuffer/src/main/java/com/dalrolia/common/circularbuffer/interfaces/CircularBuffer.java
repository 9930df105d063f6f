/*
 * Contract for a positioned circular message store. It is opened with a maximum size and can be
 * resized. It reads and writes BufferMessage objects or raw content at given positions. Its header
 * holds the write position, read position, pending message count and highest write position, set
 * together and read back through the getInit getters. Every method except isClosed may throw.
 */
package com.dalrolia.common.circularbuffer.interfaces;

public interface CircularBuffer {
	public boolean isClosed();
	public void openBuffer(long maxBufferSize) throws Exception;
    public void closeBuffer() throws Exception;
    
    public boolean resize(long bufferSize, long writePosition) throws Exception;
    
    public long getBufferSize() throws Exception;
    
    public long getInitWritePosition() throws Exception;
    public long getInitReadPosition() throws Exception;
    public long getInitNbMsgToRead() throws Exception;    
    public long getInitMaxWritePosition() throws Exception;
    
    /**
     * The four header values are always supplied together, in the same order as the getInit
     * getters.
     */
    public void setHeaderParameters(long writePosition,
							long readPosition,
							long nbMsgToRead, 
							long maxWritePosition) throws Exception;
    
    /**
	 * Read and write messages
	 * 
	 * @param position
	 * @return the message read
	 */
    public BufferMessage read(long position, String indexedBy) throws Exception;
    public BufferMessage read(long position) throws Exception;
    
    public void write(long position, BufferMessage message) throws Exception;
    public void write(long position, BufferMessage message, String writtenBy) throws Exception;
    
    /**
     * Raw-content transfer: dataLength units starting at offsetPos in the content object; the read
     * overload also takes a buffer offset.
     */
    public void write(long position, Object content, long offsetPos, long dataLength) throws Exception;
    public void read(Object content, long offsetPos, long dataLength, long offset) throws Exception;
}
