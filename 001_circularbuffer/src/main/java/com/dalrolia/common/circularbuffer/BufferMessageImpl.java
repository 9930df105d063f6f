package com.dalrolia.common.circularbuffer;

import com.dalrolia.common.circularbuffer.interfaces.BufferMessage;

import java.io.UnsupportedEncodingException;

/**
 * Object which will be add to / get from a CircularBufferObject
 * 
 */
public class BufferMessageImpl implements BufferMessage {

	public static int MAX_LENGTH = 999999999;
	/**
	 * The header width is the digit count of MAX_LENGTH: 999999999 has 9 digits, so every header
	 * has 9 digits plus ':'.
	 */
	public static int HEADER_LENGTH = new Long(MAX_LENGTH).toString().length();
	private String message = null;
	private int length = -1;

	/**
	 * @param message
	 *            message to write
	 */
	public BufferMessageImpl(String message) {
		this(message, null);
	}

	/**
	 * @param message
	 *            message to write
	 * @param charsetName
	 *            charset used to compute the length, or <code>null</code>
	 */
	public BufferMessageImpl(String message, String charsetName) {
		if (message == null) {
			throw new IllegalArgumentException("message must not be null !");
		}
		if (length > MAX_LENGTH) {
			this.message = message.substring(0, MAX_LENGTH - 1);
		} else {
			this.message = message;
		}
		// The stored length is the payload size that goes into the header: bytes in that charset,
		// or in the platform charset the storages write with when none is given.
		if (charsetName == null) {
			length = this.message.getBytes().length;
		} else {
			try {
				length = this.message.getBytes(charsetName).length;
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(
						"Unsupported encoding exception : " + charsetName);
			}
		}
	}

	public int getMessageLength() {
		return length;
	}

	@Override
	public int getMaxLength() {
		return MAX_LENGTH;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getLength(String charsetName) {
		if (charsetName == null) {
			return toStringRepresentation().getBytes().length;
		} else {
			try {
				return toStringRepresentation().getBytes(charsetName).length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return toStringRepresentation().length();
			}
		}
	}

	/**
	 * @return the length header, zero-padded to HEADER_LENGTH digits and
	 *         followed by ':', or <code>null</code> if the length is unset.
	 */
	private String lengthToString() {
		String res = null;
		if (length != -1) {
			String lengthStr = new Integer(length).toString();
			StringBuffer tmp = new StringBuffer(); // "000000000:"
			// Left-pads with zeros to HEADER_LENGTH digits. A length of 42 gives "000000042:".
			for (int i = 0; i < HEADER_LENGTH - lengthStr.length(); i++) {
				tmp.append("0");
			}
			tmp.append(lengthStr);
			tmp.append(':');
			res = new String(tmp);
		}
		return res;
	}

	@Override
	public String toStringRepresentation() {
		return lengthToString() + message;
	}

}
