/*
 * Sends each message to a remote host over a lazily opened socket, using a framed format that
 * carries an option header. The frame is three bytes '0','0','2', then the option length as
 * zero-padded decimal digits, then a CSV option map holding the charset and data size, then the
 * encoded data. Each send waits for a three-byte reply whose third byte tells acceptance or
 * refusal. A failed send closes the socket, reconnects and retries once. SSL and trust-store
 * settings are kept in fields and applied each time a socket is created.
 */
package com.dalrolia.common.circularbuffer.sender;

import com.dalrolia.common.circularbuffer.BufferMessageImpl;
import com.dalrolia.common.circularbuffer.sender.interfaces.Sender;
import com.dalrolia.common.core.security.SecurityParameters;
import com.dalrolia.common.core.security.factory.SentinelClientSecureSocketFactory;
import com.dalrolia.common.core.util.CsvUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used to send message through QLT interface
 *
 */
public class QltIntlSender implements Sender {

	private static final Log log = LogFactory.getLog(QltIntlSender.class);

	private Socket sock = null;
	private InputStream inData = null;
	private OutputStream outData = null;
	/**
	 * Number of decimal digits used for the option length field in the frame.
	 */
	public static final int OPT_LENGTH = 4;
	public static final String CHARSET_KEY = "charset";
	public static final String SIZE_KEY = "size";

	private boolean isConnected = false;
	private String host;
	private int port;

	// charset used to encode messages
	private String charsetName = null; 
	/**
	 * Message of the last logged connect error, used to avoid logging the same failure again.
	 */
	private String lasterror = null;
	
	/**
	 * Security related stuff
	 */
	private SecurityParameters parameters = null;
	private String clientTrustStoreType = null;
	private String trustStoreProviderType = null;
	private String trustStoreFullPath = null;
	private String trustStorePwd = null;

	/**
	 * Constructor
	 * 
	 * @param host
	 * @param port
	 */
	public QltIntlSender(String host, int port, String charsetName) {
		this.host = host;
		this.port = port;

		// A null charset means the data is encoded with the platform default charset.
		this.charsetName = charsetName;

		/**
		 * Security related stuff
		 */
		parameters = new SecurityParameters();
		// Host, port and the security settings take effect only at the next connect; the charset
		// is read on every send.
		parameters.setSSLAuthenticationMode("SERVER");
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	/**
	 * send the message
	 * 
	 * @param message
	 * @throws Exception
	 */
	@Override
	public void sendMessage(String message) throws Exception {
		// A null message is ignored without connecting.
		if (message == null) {
			if (log.isDebugEnabled()) log.debug( "Null message ignored");
			return;
		}

		// The first attempt covers both the lazy connect and the send. Any failure closes the
		// socket, then makes one fresh connect and retry. If that reconnect throws, its exception
		// propagates straight out after connect has logged it.
		try {
			if (!isConnected) {
				connect();
			}
			sendUsingQlt(message, true);

		} catch (Exception ee) {
			close();

			// reconnect and retry once
			connect();
			try {
				// Passing false makes a second failure log at error level instead of debug.
				sendUsingQlt(message, false);
			} catch (Exception ee2) {
				log.error("Error while sending message", ee2);
				close();
				throw ee2;
			}
		}

	}

	/**
	 * Create the option map holding the charset and the data size
	 * @param dataLength
	 * @return the option map
	 */
	private Map<String, String> createMap(int dataLength) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The option map is sent as CSV in front of the data so the receiver gets the charset and
		// byte size.
		map.put(CHARSET_KEY, charsetName);      
		String dataSize = new Integer(dataLength).toString();
		map.put(SIZE_KEY, dataSize);
		return map;
	}

	/**
	 * Convert length to a zero-padded decimal string of OPT_LENGTH digits
	 * @param length
	 * @return the bytes of the padded length
	 */
	private byte [] lengthToBytes(int length) {
		// Pads the decimal length with leading zeros up to OPT_LENGTH digits; 37 becomes "0037". A
		// length of five or more digits gets no padding, so the field is wider than OPT_LENGTH.
		String res = null;
		if (length != -1 ) {
			String lengthStr = new Integer(length).toString();
			StringBuffer tmp = new StringBuffer();
			for (int i= 0 ; i<OPT_LENGTH-lengthStr.length() ; i++)
				tmp.append("0");
			tmp.append(lengthStr);
			res = new String(tmp);
		}
		return res.getBytes();
	}

	/**
	 * send message using QLT interface
	 * 
	 * @param data
	 * @throws Exception
	 */
	private void sendUsingQlt(String data, boolean firstTime) throws Exception {
		String csvOpt  = null;
		int dataLength = -1;
		byte[] dataBytes = null;

		// The data bytes are encoded with charsetName when it is set; an unknown charset is turned
		// into an IllegalArgumentException.
		try {
			if (charsetName == null)
				dataBytes = data.getBytes();
			else
				dataBytes = data.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			// should not happen but ...
			String errorStr = "Unsupported encoding exception " + charsetName;
			log.error(errorStr);
			throw new IllegalArgumentException(errorStr);
		}

		// The size placed in the options is the encoded byte count, not the character count.
		dataLength = dataBytes.length;
		// create the option section
		Map<String, String> map = createMap(dataLength);
		csvOpt = CsvUtil.mapToCsv(map);
		// convert to bytes to get opt length
		byte[] optBytes = csvOpt.getBytes();
		int optLength = optBytes.length;

		// Only the data is checked against BufferMessageImpl.MAX_LENGTH; the option section and
		// prefix are not counted.
		if (dataLength > BufferMessageImpl.MAX_LENGTH) {
			// message too large
			// theorically should not happen but ...
			String errorStr = "Message too large " + dataLength;
			log.error(errorStr);
			throw new IllegalArgumentException(errorStr );
		}
		// convert option length to bytes
		byte[] optlengthBytes = lengthToBytes(optLength) ;

		// Frame size is 3 type bytes + length digits + option bytes + data bytes. For example, 37
		// option bytes and 100 data bytes give 3 + 4 + 37 + 100 = 144.
		byte[] sndBytes = new byte[3+optlengthBytes.length+optLength+dataLength];
		sndBytes[0] = (byte) (0x30); // '0'
		sndBytes[1] = (byte) (0x30); // '0'
		sndBytes[2] = (byte) (0x32); // '2'
		System.arraycopy(optlengthBytes,0,sndBytes,3,optlengthBytes.length);
		System.arraycopy(optBytes,0,sndBytes,3+ optlengthBytes.length,optBytes.length);
		System.arraycopy(dataBytes,0,sndBytes,3+optlengthBytes.length+optBytes.length,dataLength);
		outData.write(sndBytes, 0, 3+optlengthBytes.length+optLength+dataLength);

		boolean rc = false;
		String errorMsg = "no error";

		byte[] rcvBytes = new byte[3];
		int rcv = 0;

		// One read must return at least 3 bytes. A shorter read, or -1 at end of stream, counts as
		// failure. The third byte '2' (50) means accepted and '3' (51) means refused.
		if ((rcv = inData.read(rcvBytes)) >= 3) {
			if (rcvBytes[2] == 50) {
				rc = true;

			} else {
				if (rcvBytes[2] == 51) {
					errorMsg = "Data refused by remote";
				} else {
					errorMsg = "Error, received data type markup is=" + rcvBytes[2];
				}
				rc = false;
			}
		} else {
			errorMsg = "Read failed, return " + rcv;
			rc = false;
		}

		if (rc == false) {
			// A failure on the first attempt is logged only at debug, since sendMessage retries; a
			// failed retry is logged as an error.
			if (firstTime) {
				if (log.isDebugEnabled()) log.debug(errorMsg);
			} else {
				log.error(errorMsg);
			}
			throw new Exception(errorMsg);
		}

		if (log.isDebugEnabled()) log.debug("Message sent: >>>" + data + "<<<");
		
	}

	/**
	 * Close connexion
	 */
	@Override
	public void close() {
		// The flag is cleared before closing so the next send reconnects even if a close call
		// throws.
		isConnected = false;
		try {
			if (inData != null)
				inData.close();
			if (outData != null)
				outData.close();
			if (sock != null)
				sock.close();
		} catch (Exception ee) {
			log.error("Error while closing connection", ee);
		}

	}

	/**
	 * Open connection with the host
	 * 
	 * @throws Exception on connection error
	 */
	private void connect() throws Exception {
		// A new factory is built on each connect from the current SSL parameters and trust-store
		// fields, so changes made by the setters apply from the next connection.
		try {
			/**
			 * Security related stuff
			 */
			SentinelClientSecureSocketFactory factory = new SentinelClientSecureSocketFactory(
					host, parameters);
			factory.setClientTrustStoreType(clientTrustStoreType);
			factory.setTrustStoreProviderType(trustStoreProviderType);
			factory.setTrustStoreFullPath(trustStoreFullPath);
			factory.setTrustStorePwd(trustStorePwd);
			// cast the factory with the peertype.
			factory.setPeerType("SENTINEL_PEER_TYPE_CLIENT");
			sock = factory.createSocket(host, port);
			inData = sock.getInputStream();
			outData = sock.getOutputStream();
			if (log.isDebugEnabled()) log.debug("Connected to "+host+"@"+port);
			isConnected = true;
			lasterror = null;
		} catch (Exception ee) {
			close();
			// The same error message is logged once until a connect succeeds. When the exception
			// message is null, lasterror stays null and every failure is logged.
			if (lasterror == null || !lasterror.equals(ee.getMessage())) {
				// to avoid a lot of message if connection is broken for a little time
				log.error("Error while connecting to "+host+"@"+port, ee);
				lasterror = ee.getMessage();
			}
			throw ee;
		}
	}

	/**
	 * Set security related stuff
	 */
	@Override
	public void enableSSL(String sslVersion) {
		// Closing the live connection makes the next send reconnect with the new SSL setting.
		if (isConnected)
			close();
		parameters.setSSLActivated(true);
		parameters.setSSLProtocolVersion(sslVersion);
	}

	@Override
	public void disableSSL() {
		if (isConnected)
			close();
		parameters.setSSLActivated(false);
	}

	@Override
	public void setClientTrustStoreType(String clientTrustStoreType) {
		this.clientTrustStoreType = clientTrustStoreType;
	}

	@Override
	public void setTrustStoreProviderType(String trustStoreProviderType) {
		this.trustStoreProviderType = trustStoreProviderType;
	}

	@Override
	public void setTrustStoreFullPath(String trustStoreFullPath) {
		this.trustStoreFullPath = trustStoreFullPath;
	}

	@Override
	public void setTrustStorePwd(String trustStorePwd) {
		this.trustStorePwd = trustStorePwd;
	}
}
