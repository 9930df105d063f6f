package com.dalrolia.common.core.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * Wrapps SSL Server Socket which are able to catch and to know who read the
 * last time a client (?) from the SSL Socket to which this class is wrapping.
 * 
 * 
 */
public class SSLServerSocketMonitor extends ServerSocket {

	// ---------------------------------
	// ---		ATTRIBUTES			 ---
	// ---------------------------------

	/**
	 * Wrapped server socket
	 */
	protected final SSLServerSocket server;

	// ---------------------------------
	// ---		  METHODS			 ---
	// ---------------------------------

	public SSLServerSocketMonitor(
			final SSLServerSocket server)
			throws IOException {
		// Only the methods overridden here reach the wrapped socket. Any other ServerSocket method
		// acts on this object's own unbound socket from the implicit super() call.
		this.server = server;
	}

	/**
	 * @return
	 * @throws IOException
	 * @see javax.net.ssl.SSLServerSocket#accept()
	 */
	public Socket accept()
			throws IOException {
		// The cast holds because an SSLServerSocket accepts SSLSocket connections. Each accepted
		// socket is wrapped before it is handed out.
		SSLSocket socket = (SSLSocket) server.accept();

		return new SSLSocketMonitor(socket);
	}

	/**
	 * @param endpoint
	 * @throws IOException
	 * @see javax.net.ssl.SSLServerSocket#bind(java.net.SocketAddress)
	 */
	public void bind(
			final SocketAddress endpoint)
			throws IOException {
		// Sockets from the factory are already bound at creation, so binding again raises
		// SocketException.
		server.bind(endpoint);
	}

	/**
	 * @param endpoint
	 * @param backlog
	 * @throws IOException
	 * @see javax.net.ssl.SSLServerSocket#bind(java.net.SocketAddress, int)
	 */
	public void bind(
			final SocketAddress endpoint,
			final int backlog)
			throws IOException {
		server.bind(endpoint, backlog);
	}

	/**
	 * @return
	 * @see javax.net.ssl.SSLServerSocket#getInetAddress()
	 */
	public InetAddress getInetAddress() {
		return server.getInetAddress();
	}

	/**
	 * @return
	 * @see javax.net.ssl.SSLServerSocket#getLocalPort()
	 */
	public int getLocalPort() {
		return server.getLocalPort();
	}

	/**
	 * @return
	 * @see javax.net.ssl.SSLServerSocket#getLocalSocketAddress()
	 */
	public SocketAddress getLocalSocketAddress() {
		return server.getLocalSocketAddress();
	}

	/**
	 * @throws IOException
	 * @see javax.net.ssl.SSLServerSocket#close()
	 */
	public void close()
			throws IOException {
		// Closes only the wrapped socket; the unbound socket from super() is left as it is.
		server.close();
	}

	/**
	 * @return
	 * @see javax.net.ssl.SSLServerSocket#getChannel()
	 */
	public ServerSocketChannel getChannel() {
		return server.getChannel();
	}

	/**
	 * @return
	 * @see javax.net.ssl.SSLServerSocket#isBound()
	 */
	public boolean isBound() {
		return server.isBound();
	}

	/**
	 * @return
	 * @see javax.net.ssl.SSLServerSocket#isClosed()
	 */
	public boolean isClosed() {
		return server.isClosed();
	}

	/**
	 * @param timeout
	 * @throws SocketException
	 * @see javax.net.ssl.SSLServerSocket#setSoTimeout(int)
	 */
	public void setSoTimeout(
			final int timeout)
			throws SocketException {
		server.setSoTimeout(timeout);
	}

	/**
	 * @return
	 * @throws IOException
	 * @see javax.net.ssl.SSLServerSocket#getSoTimeout()
	 */
	public int getSoTimeout()
			throws IOException {
		return server.getSoTimeout();
	}

	/**
	 * @param on
	 * @throws SocketException
	 * @see javax.net.ssl.SSLServerSocket#setReuseAddress(boolean)
	 */
	public void setReuseAddress(
			final boolean on)
			throws SocketException {
		server.setReuseAddress(on);
	}

	/**
	 * @return
	 * @throws SocketException
	 * @see javax.net.ssl.SSLServerSocket#getReuseAddress()
	 */
	public boolean getReuseAddress()
			throws SocketException {
		return server.getReuseAddress();
	}

	/**
	 * @return
	 * @see javax.net.ssl.SSLServerSocket#toString()
	 */
	public String toString() {
		return server.toString();
	}

	/**
	 * @param size
	 * @throws SocketException
	 * @see javax.net.ssl.SSLServerSocket#setReceiveBufferSize(int)
	 */
	public synchronized void setReceiveBufferSize(
			final int size)
			throws SocketException {
		server.setReceiveBufferSize(size);
	}

	/**
	 * @return
	 * @throws SocketException
	 * @see javax.net.ssl.SSLServerSocket#getReceiveBufferSize()
	 */
	public synchronized int getReceiveBufferSize()
			throws SocketException {
		return server.getReceiveBufferSize();
	}
}
