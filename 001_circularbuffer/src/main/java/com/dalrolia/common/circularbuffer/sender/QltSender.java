/*
 * Sends each message to a remote host over a lazily opened socket, using a short binary-length
 * frame. The frame is a two-byte big-endian length, a type byte '1', then the data encoded with
 * the platform default charset. The length counts the type byte plus the data. Each send waits for
 * a three-byte reply whose third byte signals acceptance or refusal. A failed send closes the
 * socket, reconnects and retries once. SSL and trust-store settings are applied whenever a socket
 * is created.
 */
package com.dalrolia.common.circularbuffer.sender;

import com.dalrolia.common.circularbuffer.sender.interfaces.Sender;
import com.dalrolia.common.core.security.SecurityParameters;
import com.dalrolia.common.core.security.factory.SentinelClientSecureSocketFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used to send message through QLT interface
 *
 */
public class QltSender implements Sender {

	private static final Log log = LogFactory.getLog(QltSender.class);

	private Socket sock = null;
	private InputStream inData = null;
	private OutputStream outData = null;

	private boolean isConnected = false;
	private String host;
	private int port;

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
	public QltSender(String host, int port) {
		this.host = host;
		this.port = port;

		/**
		 * Security related stuff
		 */
		parameters = new SecurityParameters();
		// Host, port and the security settings take effect only at the next connect.
		parameters.setSSLAuthenticationMode("SERVER");
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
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
		// propagates directly.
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
	 * send message using QLT interface
	 * 
	 * @param data
	 * @throws Exception
	 */
	private void sendUsingQlt(String data, boolean firstTime) throws Exception {
		byte[] dataBytes = null;

		dataBytes = data.getBytes();

		if (log.isDebugEnabled()) log.debug("send");

		// The length includes the one type byte, so it is the data byte count plus 1.
		int msgLen = dataBytes.length+1;
		// The limit is 65535 because the length must fit in two unsigned bytes.
		if (msgLen > 65535) {
			// message too large
			// theorically should not happen but ...
			String errorStr = "Message too large " + msgLen;
			log.error(errorStr);
			throw new IllegalArgumentException("Message too large " + msgLen);
		}

		// The buffer holds two length bytes, the type byte at index 2, and the data from index 3.
		byte[] sndBytes = new byte[msgLen+2]; // add 2 for size, see later
		sndBytes[0] = (byte) (0x30); // '0'
		sndBytes[1] = (byte) (0x30); // '0'
		sndBytes[2] = (byte) (0x31); // '1'
		System.arraycopy(dataBytes,0,sndBytes,3,dataBytes.length);
		// Set length on bytes 0 and 1
		if (msgLen > 255) {
			int h1 = msgLen / 256;
			sndBytes[0]= (byte) h1;
			int h2 = msgLen - h1*256;
			sndBytes[1]= (byte) h2;
		} else {
			sndBytes[0] = (byte) 0x00;
			sndBytes[1] = (byte) msgLen;
		}
		// Send
		outData.write(sndBytes, 0, msgLen+2);

		boolean rc = false;
		String errorMsg = "no error";

		byte[] rcvBytes = new byte[3];
		int rcv = 0;

		// One read must return at least 3 bytes; a shorter read or -1 counts as failure. The third
		// byte '2' (50) means accepted and '3' (51) means refused.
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
			// This error text includes the host, the port and the whole message data.
			errorMsg = "Read failed, host = '"+host+"', port = '"+port+"', data = '"+data+"', return = " + rcv;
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
		// The flag is cleared first so the next send reconnects even if a close call throws.
		isConnected = false;
		if (log.isDebugEnabled()) log.debug( "close");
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
			// The same error message is logged once until a connect succeeds; a null exception
			// message is logged every time.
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
