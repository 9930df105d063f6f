package com.dalrolia.common.core.security;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLSocket;

/**
 * Class used internally to catch the input stream coming from an SSL Socket,
 * to know which socket has been read last, so that we know which X.509
 * certificate was received by the server, to know who's the remote peer which
 * wanted to talk to the application. It won't last for other client that
 * showed after.
 * 
 * 
 */
public class SSLInputStreamMonitor extends InputStream {
	/**
	 * These fields are fixed at construction, so one monitor always reports the same socket.
	 */
	protected final InputStream istream;
	protected final SSLSocket socket;

	public SSLInputStreamMonitor(
			final InputStream istream,
			final SSLSocket socket) {
		this.istream = istream;
		this.socket = socket;
	}

	/**
	 * Each read variant records the socket for the calling thread before delegating. The record is
	 * therefore set even if the read blocks or throws. skip, available and close do not record
	 * anything.
	 */
	public int read()
			throws IOException {
		CommonSecurityServerSocketFactory.setLocalThreadLastReadSSLSocket(socket);
		
		return istream.read();
	}

	public int read(
			final byte[] b)
			throws IOException {
		CommonSecurityServerSocketFactory.setLocalThreadLastReadSSLSocket(socket);
		
		return istream.read(b);
	}

	public int read(
			final byte[] b,
			final int off,
			final int len)
			throws IOException {
		CommonSecurityServerSocketFactory.setLocalThreadLastReadSSLSocket(socket);
		
		return istream.read(b, off, len);
	}

	public long skip(
			final long n)
			throws IOException {
		return istream.skip(n);
	}

	public int available()
			throws IOException {
		return istream.available();
	}

	public void close()
			throws IOException {
		istream.close();
	}

	public void mark(
			final int readlimit) {
		istream.mark(readlimit);
	}

	public void reset()
			throws IOException {
		istream.reset();
	}

	public boolean markSupported() {
		return istream.markSupported();
	}

}
