package com.dalrolia.common.circularbuffer;

import com.dalrolia.common.circularbuffer.exception.BufferOverflowException;
import com.dalrolia.common.circularbuffer.exception.CircularBufferException;
import com.dalrolia.common.circularbuffer.interfaces.MessageSender;
import com.dalrolia.common.circularbuffer.sender.QltIntlSender;
import com.dalrolia.common.circularbuffer.sender.QltSender;
import com.dalrolia.common.circularbuffer.sender.interfaces.Sender;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manager for the circular buffer
 * 
 */
public class CircularBufferManager {

	private static final Log log = LogFactory
			.getLog(CircularBufferManager.class);

	private String name;

	private CircularObjectBuffer buffer = null;
	private Consumer consumer = null;
	// by default 1 Mo
	static private long DEFAULT_BUFFER_SIZE = 1024 * 1024;

	private Thread threadConsumer = null;

	private String charsetName = null;

	private String defaultCharsetName = null;

	/**
	 * Create an in-memory buffer.
	 * 
	 * @param name
	 *            name of the buffer.
	 * @throws CircularBufferException
	 */
	public CircularBufferManager(String name) throws CircularBufferException {
		// The default size is 1024 * 1024 = 1048576 bytes.
		this(name, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Create an in-memory buffer.
	 * 
	 * @param name
	 *            name of the buffer.
	 * @param size
	 *            size of the buffer, in bytes.
	 * @throws CircularBufferException
	 */
	public CircularBufferManager(String name, long size)
			throws CircularBufferException {
		this.name = name;
		// The two-argument CircularObjectBuffer constructor makes writes blocking, so an in-memory
		// buffer always waits when full instead of throwing BufferOverflowException.
		buffer = new CircularObjectBuffer(new CircularObjectBufferMemory(),
				size);
	}

	/**
	 * Create a buffer using a file as storage.
	 * 
	 * @param name
	 *            name of the buffer.
	 * @param fileName
	 *            name of the file in which to store buffer.
	 * @throws CircularBufferException
	 */
	public CircularBufferManager(String name, String fileName)
			throws CircularBufferException {
		this(name, false, fileName, CircularBufferManager.DEFAULT_BUFFER_SIZE,
				false);
	}

	/**
	 * Create a buffer using a file as storage.
	 * 
	 * @param name
	 *            name of the buffer.
	 * @param removeFile
	 *            If <code>true</code>, delete the file <code>fileName</code>.
	 * @param fileName
	 *            name of the file in which to store buffer.
	 * @throws CircularBufferException
	 */
	public CircularBufferManager(String name, boolean removeFile,
			String fileName) throws CircularBufferException {
		this(name, removeFile, fileName, CircularBufferManager.DEFAULT_BUFFER_SIZE,
				false);
	}

	/**
	 * Create a buffer using a file as storage.
	 * 
	 * @param name
	 *            name of the buffer.
	 * @param fileName
	 *            name of the file in which to store buffer.
	 * @param blockingWrite
	 * @throws CircularBufferException
	 */
	public CircularBufferManager(String name, String fileName,
			boolean blockingWrite) throws CircularBufferException {
		this(name, false, fileName, CircularBufferManager.DEFAULT_BUFFER_SIZE,
				blockingWrite);
	}

	/**
	 * Create a buffer using a file as storage.
	 * 
	 * @param name
	 *            name of the buffer.
	 * @param removeFile
	 *            If <code>true</code>, delete the file <code>fileName</code>.
	 * @param fileName
	 *            name of the file in which to store buffer.
	 * @param blockingWrite
	 * @throws CircularBufferException
	 */
	public CircularBufferManager(String name, boolean removeFile,
			String fileName, boolean blockingWrite)
			throws CircularBufferException {
		this(name, removeFile, fileName, CircularBufferManager.DEFAULT_BUFFER_SIZE,
				blockingWrite);
	}

	/**
	 * Create a buffer using a file as storage.
	 * 
	 * @param name
	 *            name of the buffer.
	 * @param removeFile
	 *            If <code>true</code>, delete the file <code>fileName</code>.
	 * @param fileName
	 *            name of the file in which to store buffer.
	 * @param size
	 *            size of the buffer, in bytes.
	 * @param blockingWrite
	 * @throws CircularBufferException
	 */
	public CircularBufferManager(String name, boolean removeFile,
			String fileName, long size, boolean blockingWrite)
			throws CircularBufferException {
		this.name = name;
		// Unlike the in-memory buffer, the file-backed buffer lets the caller choose between
		// blocking writes and BufferOverflowException.
		buffer = new CircularObjectBuffer(new CircularObjectBufferFile(
				fileName, removeFile), size, blockingWrite);
	}

	/**
	 * Start the thread which consume the buffer with QLT Sender.
	 * 
	 * @param sender
	 * @param sleepTime
	 * @param stopDelay
	 * @param alertPeriod
	 * @throws Exception
	 */
	public void startWithQltSender(Sender sender, long sleepTime,
			long stopDelay, int alertPeriod) throws Exception {
		// The consumer and its thread are created only once. A second call is ignored, including
		// its arguments.
		if (consumer == null) {
			consumer = new Consumer(buffer, sender, sleepTime);
			threadConsumer = new Thread(consumer);
			threadConsumer.start();
		}
	}

	public void setCharsetName(String charsetName) {
		buffer.setCharsetName(charsetName);
		this.charsetName = charsetName;
	}

	public void setDefaultCharsetName(String defaultCharsetName) {
		if (charsetName == null) {
			buffer.setCharsetName(defaultCharsetName);
		}
		this.defaultCharsetName = defaultCharsetName;
	}

	/**
	 * Start the thread which consume the buffer.
	 * 
	 * @param senderProtocol
	 * @param sleepTime
	 * @throws Exception
	 */
	public void start(Sender senderProtocol, long sleepTime, MessageSender sender) throws Exception {
		// Only the first start call creates the consumer thread. Later calls, whether to start or
		// startWithQltSender, have no effect.
		if (consumer == null) {
			consumer = new Consumer(buffer, senderProtocol, sleepTime, sender);
			threadConsumer = new Thread(consumer);
			threadConsumer.start();
		}
	}
	
	
	/**
	 * Write a message in the buffer.
	 * 
	 * @param message
	 *            Message to write.
	 * @throws BufferOverflowException
	 *             If the buffer is full and writes are not blocking.
	 * @throws CircularBufferException
	 *             If cannot write message.
	 */
	public void writeMessage(String message) throws BufferOverflowException,
			CircularBufferException {
		if (buffer != null) {
			// charsetName takes precedence over defaultCharsetName. When both are null, lengths
			// are counted in bytes of the platform charset.
			if (charsetName != null) {
				buffer.write(new BufferMessageImpl(message, charsetName));
			} else {
				buffer.write(new BufferMessageImpl(message, defaultCharsetName));
			}
		}
	}

	/**
	 * This has no effect before start has created the consumer.
	 */
	public void setSendMethod(MessageSender s) {
		if (consumer != null) {
			consumer.setSendMethod(s);
		}
	}

	/**
	 * The order matters. done() makes further writes throw IllegalStateException. The consumer is
	 * then told to finish, and the loop waits for its thread to exit, polling every 100 ms. Only
	 * then is the storage closed, so the consumer never reads a closed storage. An interrupt does
	 * not end the wait.
	 */
	public void close() throws CircularBufferException {
		buffer.done();
		if (consumer != null) {
			consumer.done();
		}
		while (threadConsumer != null && threadConsumer.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		buffer.close();
	}

	/**
	 * @return <code>true</code> if the buffer is empty, <code>false</code>
	 *         otherwise.
	 */
	public boolean isBufferFileEmpty() {
		// Empty means no pending messages, whatever the storage type.
		return buffer.getPendingMessagesCount() == 0;
	}

	/**
	 * @return <code>true</code> if the buffer is empty, <code>false</code>
	 *         otherwise.
	 */
	public boolean isFileEmpty() {
		return isBufferFileEmpty();
	}

	/**
	 * @return %-age available for reading in the buffer.
	 */
	public double getRateAvailableForReading() {
		// -1 means the rate could not be computed. The error is logged rather than thrown.
		double ret = -1;
		try {
			ret = buffer.getRateAvailableForReading();
		} catch (CircularBufferException e) {
			log.error("Error in function getRateAvailableForReading :", e);
		}
		return ret;
	}

	/**
	 * @return %-age of buffer size left.
	 */
	public double getRateSpaceLeft() {
		double ret = -1;
		try {
			ret = buffer.getRateSpaceLeft();
		} catch (CircularBufferException e) {
			log.error("Error in function getRateSpaceLeft :", e);
		}
		return ret;
	}

	/**
	 * Stop consumer.
	 */
	public void consumerStopSending() {
		if (consumer != null) {
			consumer.stopSending();
		}
	}

	/**
	 * start consumer.
	 */
	public void consumerResumeSending() {
		if (consumer != null) {
			consumer.resumeSending();
		}
	}

	/**
	 * @return the internal read position in the buffer.
	 */
	public long getReadPosition() {
		if (buffer == null) {
			throw new IllegalStateException("CircularBuffer is null!");
		}
		return buffer.getReadPosition();
	}

	/**
	 * @return the internal write position in thebuffer.
	 */
	public long getWritePosition() {
		if (buffer == null) {
			throw new IllegalStateException("CircularBuffer is null!");
		}
		return buffer.getWritePosition();
	}

	/**
	 * @return the number of pending messages (remaining to read) in the buffer.
	 */
	public long getPendingMessagesCount() {
		if (buffer == null) {
			throw new IllegalStateException("CircularBuffer is null!");
		}
		return buffer.getPendingMessagesCount();
	}

	/**
	 * Set the buffer size.
	 * 
	 * @param size
	 *            Buffersize in bytes.
	 * @throws CircularBufferException
	 *             if the buffer cannot be resized.
	 */
	public void resize(long size) throws CircularBufferException {
		if (buffer == null) {
			throw new IllegalStateException(
					"Buffer is null, can't resize !");
		}
		buffer.resize(size);
	}

	/**
	 * Set the backup host BKUP.
	 * 
	 * @param addr
	 * @param port
	 */
	public void setServerBKUP(String addr, int port) {
		// Only charsetName selects the charset-aware sender; defaultCharsetName is not consulted.
		// Nothing happens before the consumer is started.
		if (consumer != null) {
			if (charsetName != null) {
				consumer.setServerBKUP(new QltIntlSender(addr, port,
						charsetName));
			} else {
				consumer.setServerBKUP(new QltSender(addr, port));
			}

		}
	}

	public int getSenderState() {
		// This throws until start or startWithQltSender has created the consumer.
		if (consumer == null) {
			throw new IllegalStateException("CircularBuffer is null!");
		}
		return consumer.getSenderState();
	}
}
