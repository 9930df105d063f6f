package com.dalrolia.common.circularbuffer;

import com.dalrolia.common.circularbuffer.exception.BufferOverflowException;
import com.dalrolia.common.circularbuffer.exception.CircularBufferException;
import com.dalrolia.common.circularbuffer.interfaces.BufferAlertable;
import com.dalrolia.common.circularbuffer.interfaces.BufferMessage;
import com.dalrolia.common.circularbuffer.interfaces.BufferReadable;
import com.dalrolia.common.circularbuffer.interfaces.BufferWritable;
import com.dalrolia.common.circularbuffer.interfaces.CircularBuffer;
import com.dalrolia.common.circularbuffer.interfaces.MessageSender;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Thread safe pipe buffer. The output of a CircularObjectBuffer can be used
 * as the input of a thread.
 */
public class CircularObjectBuffer {

	private static final Log log = LogFactory
			.getLog(CircularObjectBuffer.class);

	private static final int DEFAULT_SIZE = 1024;
	public static final int INFINITE_SIZE = -1;

	/**
	 * Positions are byte offsets into the storage. When readPosition equals writePosition, the
	 * buffer is empty if nbMsgToRead is 0 and full otherwise. maxWritePosition marks the end of
	 * data written before the writer wrapped to 0.
	 */
	protected volatile long readPosition = 0;
	protected volatile long writePosition = 0;
	protected volatile long nbMsgToRead = 0;
	protected volatile long maxWritePosition = 0;

	/*
	 * <code>true</code> when the buffer was created with INFINITE_SIZE; it is
	 * then opened with the default size.
	 */
	protected volatile boolean infinite = false;

	/*
	 * If <code>true</code>, a call to {@link #write(BufferMessage)} will block
	 * when the buffer is full, waiting for objects to be read. Else a
	 * {@link BufferOverflowException} is thrown when the buffer is full.
	 */
	protected boolean blockingWrite = true;

	/*
	 * If <code>true</code>, a call to {@link #done()} has been made. No more
	 * objects can be added but previously added objects can still be read.
	 */
	protected boolean inputDone = false;

	private CircularBuffer buffer = null;
	private ArrayList<BufferReadable> readListener = null;
	private ArrayList<BufferWritable> writeListener = null;
	private ArrayList<BufferAlertable> alertListener = null;

	/**
	 * This value has 15 digits, so MAX_BUFFER_SIZE_LENGTH is 15.
	 */
	public static long MAX_BUFFER_SIZE = 999999999999999L;
	public static int MAX_BUFFER_SIZE_LENGTH = new Long(MAX_BUFFER_SIZE)
			.toString().length();

	private boolean autoCommit = false;

	private String charsetName = null;

	/**
	 * Clear the buffer.
	 */
	public synchronized void clear() {
		// Only the in-memory positions are reset; the storage header is not rewritten here.
		// inputDone is also reset, so writes are accepted again.
		readPosition = 0;
		writePosition = 0;
		maxWritePosition = 0;
		nbMsgToRead = 0;
		inputDone = false;
	}

	/**
	 * Bytes available for reading in this buffer.
	 * 
	 * @return the number of bytes available in this buffer.
	 * @throws CircularBufferException
	 */
	public synchronized long getAvailable() throws CircularBufferException {
		return availableForReading();
	}

	/**
	 * Add a reader to the list of readers that shall be notified every time
	 * a message has been read and committed.
	 * 
	 * @param reader
	 *            an instance of a class implementing {@link BufferReadable}.
	 * @see BufferReadable
	 */
	public void addReader(BufferReadable reader) {
		if (readListener == null) {
			readListener = new ArrayList<BufferReadable>();
		}
		if (reader != null) {
			readListener.add(reader);
		}
	}

	/**
	 * Add a writer to the list of writers that shall be notified every time
	 * a message has been written.
	 * 
	 * @param writer
	 *            an instance of a class implementing {@link BufferWritable}.
	 * @see BufferWritable
	 */
	public void addWriter(BufferWritable writer) {
		if (writeListener == null) {
			writeListener = new ArrayList<BufferWritable>();
		}
		if (writer != null) {
			writeListener.add(writer);
		}
	}

	public void addAlert(BufferAlertable alerter) {
		if (alertListener == null) {
			alertListener = new ArrayList<BufferAlertable>();
		}
		if (alerter != null) {
			alertListener.add(alerter);
		}
	}

	/**
	 * 
	 * @return the number of bytes left for writing in this buffer.
	 */
	public synchronized long getSpaceLeft() throws CircularBufferException {
		return spaceLeft();
	}

	/**
	 * Return the total numbers of bytes for this buffer.
	 * 
	 * @return the number of bytes for this buffer.
	 * @throws CircularBufferException
	 */
	public synchronized long getSize() throws CircularBufferException {
		try {
			return buffer.getBufferSize();
		} catch (Exception e) {
			throw new CircularBufferException("Exception getSize "
					+ toDebugString() + " ", e);
		}
	}

	/**
	 * Resize the buffer. The positions are cleared when the underlying
	 * buffer reports that it has been resized.
	 * 
	 * @param size
	 *            The new size for the buffer.
	 * @throws CircularBufferException
	 *             If resizing the underlying buffer fails.
	 */
	public synchronized void resize(long size) throws CircularBufferException {
		try {
			// The pending message count is passed to the storage. Positions are reset only when
			// the storage reports that it actually resized.
			if (buffer.resize(size, nbMsgToRead)) {
				clear();
			}
		} catch (Exception e) {
			throw new CircularBufferException("Exception resize (size = "
					+ size + ") ", e);
		}
	}

	private long spaceLeft() throws CircularBufferException {
		// Example with size 1000: w=300 and r=700 leave 400 bytes free; w=700 and r=300 leave 1000
		// - 400 = 600.
		if (writePosition == readPosition) {
			if (nbMsgToRead != 0) {
				return 0;
			} else {
				return getSize();
			}
		} else if (writePosition < readPosition) {
			return readPosition - writePosition;
		} else {
			return getSize() - (writePosition - readPosition);
		}
	}

	/**
	 * Example with size 1000: r=300 and w=700 give 400 bytes to read; r=700, w=300 and
	 * maxWritePosition=900 give (900 - 700) + 300 = 500.
	 */
	private long availableForReading() throws CircularBufferException {
		if (writePosition == readPosition) {
			if (nbMsgToRead != 0) {
				return maxWritePosition;
			} else {
				return 0;
			}
		} else if (readPosition < writePosition) {
			return writePosition - readPosition;
		} else {
			return (maxWritePosition - readPosition) + writePosition;
		}
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	/**
	 * Construct a circular buffer of size 1024.
	 * <code>write</code> will block if the buffer is full.
	 * 
	 * @throws CircularBufferException
	 */
	public CircularObjectBuffer(CircularBuffer buffer)
			throws CircularBufferException {
		this(buffer, DEFAULT_SIZE, true);
	}

	/**
	 * Construct a circular buffer of size <code>size</code>. If size is -1,
	 * the buffer is opened with a size of 1024.
	 * <code>write</code> will block if the buffer is full.
	 * 
	 * @param size
	 *            the size of the buffer
	 * @throws CircularBufferException
	 */
	public CircularObjectBuffer(CircularBuffer buffer, long size)
			throws CircularBufferException {
		this(buffer, size, true);
	}

	/**
	 * Construct a circular buffer of size 1024.
	 * 
	 * @param blockingWrite
	 *            If <code>true</code>, <code>write</code> will block if the
	 *            buffer is full. If <code>false</code>, a
	 *            {@link BufferOverflowException} will be raised.
	 * @throws CircularBufferException
	 */
	public CircularObjectBuffer(CircularBuffer buffer, boolean blockingWrite)
			throws CircularBufferException {
		this(buffer, DEFAULT_SIZE, blockingWrite);
	}

	/**
	 * Construct a circular buffer of size <code>size</code>.
	 * 
	 * @param size
	 *            the size of the buffer. If size is -1, the buffer is
	 *            opened with a size of 1024.
	 * @param blockingWrite
	 *            If <code>true</code>, <code>write</code> will block if the
	 *            buffer is full. If <code>false</code>, a
	 *            {@link BufferOverflowException} will be raised.
	 * @throws CircularBufferException
	 */
	public CircularObjectBuffer(CircularBuffer buffer, long size,
			boolean blockingWrite) throws CircularBufferException {
		try {
			// INFINITE_SIZE (-1) opens the storage with DEFAULT_SIZE, 1024 bytes.
			if (size == INFINITE_SIZE) {
				buffer.openBuffer(DEFAULT_SIZE);
				infinite = true;
			} else {
				buffer.openBuffer(size);
				infinite = false;
			}
			this.blockingWrite = blockingWrite;
			this.buffer = buffer;
			// Initial positions come from the storage rather than zero, so a storage that already
			// holds messages continues from its recorded state.
			readPosition = buffer.getInitReadPosition();
			writePosition = buffer.getInitWritePosition();
			maxWritePosition = buffer.getInitMaxWritePosition();
			nbMsgToRead = buffer.getInitNbMsgToRead();
		} catch (Exception e) {
			throw new CircularBufferException(
					"Exception CircularObjectBuffer " + toDebugString() + " ",
					e);
		}
	}

	/**
	 * Inform the buffer that no more objects will be written to this buffer.
	 */
	public synchronized void done() {
		inputDone = true;
	}

	/**
	 * Close the buffer.
	 * 
	 * @throws CircularBufferException
	 */
	public synchronized void close() throws CircularBufferException {
		try {
			buffer.closeBuffer();
		} catch (Exception e) {
			throw new CircularBufferException("Exception close "
					+ toDebugString() + " ", e);
		}
	}

	public void notifyReadListeners(BufferMessage msg) {
		if (readListener != null) {
			for (int i = 0; i < readListener.size(); i++) {
				BufferReadable reader = readListener.get(i);
				reader.notifyRead(msg);
			}
		}
	}

	/**
	 * Non-blocking, must call commitRead if blocking and call for reading
	 * 
	 * @return a buffer message or null if buffer message cannot be send
	 * @throws CircularBufferException
	 *             if cannot read
	 */
	public BufferMessage read(MessageSender sender, boolean blockingRead)
			throws CircularBufferException {
		// The availability check and the read happen under one lock, so a concurrent write or
		// commit cannot move positions in between.
		synchronized (this) {
			long available = availableForReading();

			if (available > 0) {

				BufferMessage result = null;

				try {
					if (charsetName == null) {
						result = buffer.read(readPosition);
					} else {
						result = buffer.read(readPosition, charsetName);
					}
				} catch (Exception e) {
					if (log.isDebugEnabled()) {
						log.debug("Exception read " + toDebugString(), e);
					}
					throw new CircularBufferException("Exception read "
							+ toDebugString() + " ", e);
				}

				if (result == null) {
					log.error("Cannot read message ! state is "
							+ toDebugString());
					return result;
				}

				try {
					// Without auto-commit nothing is committed here. The caller must call
					// commitRead, or the next read returns the same message again.
					if (isAutoCommit()) {
						if (sender == null || !sender.sendMessage(result.getMessage())) {
							commitRead(result);
							notifyReadListeners(result);	
						}
					}
				} catch (Exception e) {
					// here note that message has been send but not commit, it will be send again next time to read
					if (log.isDebugEnabled()) {
						log.debug("Can't send message : "
								+ result.toStringRepresentation() + "!");
					}
					// In blocking mode a send failure propagates. In non-blocking mode null is
					// returned and the message stays uncommitted.
					if (blockingRead) {
						throw new CircularBufferException("Exception sendMessage "
								+ toDebugString() + " ", e);
					} else {
						result = null;
					}
				}

				return result;
			} else
				return null;
		}
	}

	public BufferMessage read(MessageSender sender)
			throws CircularBufferException {
		return read(sender, false);
	}

	public BufferMessage read() throws CircularBufferException {
		return read(null, false);
	}

	/**
	 * Blocking read, must call commitRead for each call
	 * 
	 * @return the message read, or null if no message is left after
	 *         {@link #done()} has been called or if the wait is interrupted.
	 * @throws CircularBufferException
	 *             If an exception occurred while reading the bufer.
	 */
	public BufferMessage readBlocking(MessageSender sender)
			throws CircularBufferException {
		while (true) {
			BufferMessage result = this.read(sender, true);
			// Null is returned only once done() has been called and nothing is left. Otherwise
			// this polls every 100 ms. An interrupt returns null.
			if (result == null) {
				if (inputDone) {
					return result;
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return null;
					}
				}

			} else {
				return result;
			}
		}
	}

	public BufferMessage readBlocking() throws CircularBufferException {
		return this.readBlocking(null);
	}

	public synchronized void commitRead(BufferMessage result)
			throws CircularBufferException {
		internCommitRead(result);
	}

	private void internCommitRead(BufferMessage result) throws CircularBufferException {
		// The read position advances by header plus payload, counted in the same charset used by
		// bufferWrite, so it lands on the next header.
		readPosition += result.getLength(charsetName);
		nbMsgToRead--;

		if (log.isDebugEnabled()) {
			log.debug("------ commitRead " + toDebugString() + " "
					+ result.toStringRepresentation());
		}

		// The reader has reached the end of data written before the writer wrapped. If messages
		// remain, they start at 0, and the writer's current position becomes the new end of data.
		if (readPosition == maxWritePosition && nbMsgToRead != 0
				&& readPosition != 0) {
			if (log.isDebugEnabled()) {
				log.debug("readPosition == maxWritePosition, set readPosition to 0 !");
			}
			readPosition = 0;
			maxWritePosition = writePosition;
		}
		try {
			// The storage header is updated after every commit, so it matches the in-memory
			// positions.
			buffer.setHeaderParameters(readPosition, writePosition,
					maxWritePosition, nbMsgToRead);
		} catch (Exception e) {
			throw new CircularBufferException(
					"Cannot set Header, state is " + toDebugString(), e);
		}
	}

	/**
	 * @return the size limit of a single buffer message
	 * @throws CircularBufferException
	 */
	public long getMaxBufferMessageLength() throws CircularBufferException {
		// For the default 1048576-byte buffer this gives 1048576 / 2 - 1 = 524287.
		return getSize() / 2 - 1;
	}

	/**
	 * The order is write, read, count, max. restoreParam relies on this order.
	 */
	private long[] backupParam() {
		long[] bkpParams = new long[4];
		bkpParams[0] = writePosition;
		bkpParams[1] = readPosition;
		bkpParams[2] = nbMsgToRead;
		bkpParams[3] = maxWritePosition;
		return bkpParams;
	}

	private void restoreParam(long[] bkpParams) {
		writePosition = bkpParams[0];
		readPosition = bkpParams[1];
		nbMsgToRead = bkpParams[2];
		maxWritePosition = bkpParams[3];
	}

	private boolean bufferWrite(BufferMessage o, long[] bkpParams)
			throws BufferOverflowException, CircularBufferException {
		// writing into the buffer

		boolean written = false;

		try {

			// The storage is written before the counters change. On failure, the snapshot taken in
			// write() is restored, which also undoes any wrap to 0 done there.
			try {
				if (charsetName == null) {
					buffer.write(writePosition, o);
				} else {
					buffer.write(writePosition, o, charsetName);
				}

				nbMsgToRead++;
				writePosition += o.getLength(charsetName);
				if (writePosition > maxWritePosition) {
					maxWritePosition = writePosition;
				}
				if (log.isDebugEnabled()) {
					log.debug("++++++ write " + toDebugString() + " : "
							+ o.toStringRepresentation());
				}
			} catch (Exception e) {
				restoreParam(bkpParams);
				throw new CircularBufferException(
						"Cannot write message in buffer : state is " + toDebugString()
								+ " message is '"
								+ o.toStringRepresentation() + "'", e);
			}

		} finally {
			// This runs after a failed write too, so the header is then written with the restored
			// positions. An exception here replaces the one thrown above.
			try {
				written = true;
				buffer.setHeaderParameters(readPosition, writePosition,
						maxWritePosition, nbMsgToRead);
			} catch (Exception e) {
				restoreParam(bkpParams);
				throw new CircularBufferException(
						"Cannot setHeader after write message in buffer : state is " + toDebugString()
								+ " message is '"
								+ o.toStringRepresentation() + "', message lost !!!", e);
			}
		}

		return written;
	}

	public void write(BufferMessage o) throws BufferOverflowException,
			CircularBufferException {

		if (o == null) {
			log.error("BufferMessage is null !");
			throw new IllegalArgumentException("BufferMessage is null!");
		}

		// The length includes the header and is computed once, before any waiting.
		long msgLength = o.getLength(charsetName);

		// Checked before the wait loop, so an oversized message fails at once instead of waiting
		// for space.
		if (msgLength > this.getMaxBufferMessageLength()) {
			log.error("Message too long, buffer size is "
					+ getSize() + ", max size is "
					+ this.getMaxBufferMessageLength() + "!");
			throw new CircularBufferException("Message too long, message size = " + msgLength
					+ " Max message size is " + this.getMaxBufferMessageLength()
					+ "!");
		}

		boolean written = false;

		while (!written) {
			// The lock is held for one attempt only. It is released during the sleep below so
			// readers can commit and free space.
			synchronized (this) {
				if (inputDone) {
					throw new IllegalStateException(
							"CircularObjectBuffer.done() has been called, "
									+ "CircularObjectBuffer.write() failed.");
				}

				long[] bkpParams = backupParam();

				long spaceLeft = -1;

				// wrap to the start of the buffer when the message does not fit at the end
				if (writePosition + msgLength > getSize()) {
					// The writer wraps only if the reader is not ahead of it, or the buffer is
					// empty. Example with size 1000: w=900, r=200 and a 150-byte message make w
					// wrap to 0, leaving 200 bytes. maxWritePosition stays 900, so the reader
					// knows where the older data ends.
					if (writePosition > readPosition
							|| writePosition == readPosition && nbMsgToRead == 0) {
						if (writePosition == readPosition) {
							if (log.isDebugEnabled()) {
								log.debug("readPosition == maxWritePosition, set readPosition to 0 !");
							}

							readPosition = 0;
							maxWritePosition = 0;
						}

						writePosition = 0;
					}
				}

				spaceLeft = spaceLeft();

				if (log.isDebugEnabled()) {
					log.debug("spaceLeft = " + spaceLeft
							+ " message length = " + msgLength);
				}

				if (spaceLeft >= msgLength) {

					written = bufferWrite(o, bkpParams);

					// notifying writing listeners
					if (writeListener != null) {
						for (int i = 0; i < writeListener.size(); i++) {
							BufferWritable writer = writeListener
									.get(i);
							writer.notifyWrite(o);
						}
					}
				} else {
					// There is not enough room, so any wrap done above is undone.
					this.restoreParam(bkpParams);

					if (!blockingWrite) {
						throw new BufferOverflowException(
								"CircularObjectBuffer is full; cannot write 1 Object ("
										+ this.toDebugString() + "/"
										+ spaceLeft() + ")");
					}
				}
			}

			if (!written) {
				// buffer is full, wait before retrying
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt stops the wait without writing and raises an exception.
					Thread.currentThread().interrupt();
					throw new CircularBufferException(
							"Interrupted while waiting for space, message not written : state is "
									+ toDebugString(), e);
				}
			}
		}
	}

	private String toDebugString() {
		StringBuffer sb = new StringBuffer("w=" + writePosition + " r="
				+ readPosition + " nMgs=" + nbMsgToRead + " max="
				+ (maxWritePosition));
		return sb.toString();
	}

	public synchronized boolean isBlockingWrite() {
		return blockingWrite;
	}

	public synchronized long getMaxWritePosition() {
		return maxWritePosition;
	}

	public synchronized long getPendingMessagesCount() {
		return nbMsgToRead;
	}

	public synchronized long getReadPosition() {
		return readPosition;
	}

	public synchronized long getWritePosition() {
		return writePosition;
	}

	public synchronized double getRateAvailableForReading()
			throws CircularBufferException {
		return availableForReading() * 100.0 / getSize();
	}

	public synchronized double getRateSpaceLeft()
			throws CircularBufferException {
		return spaceLeft() * 100.0 / getSize();
	}

	public synchronized boolean isAutoCommit() {
		return autoCommit;
	}

	public synchronized void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

}
