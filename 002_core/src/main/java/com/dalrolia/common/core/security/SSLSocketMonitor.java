/*
 * Socket that forwards every call to a wrapped SSLSocket, so a server can hand it out in place of
 * the socket it accepted. Only getInputStream adds behavior, wrapping the stream in an
 * SSLInputStreamMonitor together with the wrapped socket; writes and options go straight through.
 * Since the base Socket is never connected, any Socket method left without an override here acts
 * on that unconnected socket rather than on the real connection.
 */
package com.dalrolia.common.core.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOption;
import java.nio.channels.SocketChannel;
import java.util.Set;

import javax.net.ssl.SSLSocket;

/**
 * Wraps a socket accepted by an SSLServerSocketMonitor. Every call goes to the wrapped SSL
 * socket; its input stream is handed out inside an SSLInputStreamMonitor, so that each read
 * records, for the reading thread, the socket (and so the peer certificate) it read from.
 */
public class SSLSocketMonitor extends Socket {

	/**
	 * Wrapped socket
	 */
	protected final SSLSocket socket;

	/**
	 * The wrapped socket is held as given, and closing this monitor closes it.
	 */
	public SSLSocketMonitor(
			final SSLSocket socket) {
		// The implicit super() leaves this object's own socket unconnected; it is never used.
		this.socket = socket;
	}

	public InputStream getInputStream()
			throws IOException {
		// Each call builds a new monitor over the same underlying stream, passing the wrapped
		// socket so reads can be tied to it.
		return new SSLInputStreamMonitor(socket.getInputStream(), socket);
	}

	public OutputStream getOutputStream()
			throws IOException {
		// The output stream is handed out unwrapped, so only reads are recorded.
		return socket.getOutputStream();
	}

	/**
	 * Connecting and binding act on the wrapped socket, which also gives the addresses and ports
	 * below.
	 */
	public void connect(
			final SocketAddress endpoint)
			throws IOException {
		socket.connect(endpoint);
	}

	public void connect(
			final SocketAddress endpoint,
			final int timeout)
			throws IOException {
		socket.connect(endpoint, timeout);
	}

	public void bind(
			final SocketAddress bindpoint)
			throws IOException {
		socket.bind(bindpoint);
	}

	public InetAddress getInetAddress() {
		return socket.getInetAddress();
	}

	public InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}

	public int getPort() {
		return socket.getPort();
	}

	public int getLocalPort() {
		return socket.getLocalPort();
	}

	public SocketAddress getRemoteSocketAddress() {
		return socket.getRemoteSocketAddress();
	}

	public SocketAddress getLocalSocketAddress() {
		return socket.getLocalSocketAddress();
	}

	public SocketChannel getChannel() {
		return socket.getChannel();
	}

	/**
	 * Options are read and set on the wrapped socket, so they change the real connection.
	 */
	public void setTcpNoDelay(
			final boolean on)
			throws SocketException {
		socket.setTcpNoDelay(on);
	}

	public boolean getTcpNoDelay()
			throws SocketException {
		return socket.getTcpNoDelay();
	}

	public void setSoLinger(
			final boolean on,
			final int linger)
			throws SocketException {
		socket.setSoLinger(on, linger);
	}

	public int getSoLinger()
			throws SocketException {
		return socket.getSoLinger();
	}

	public void sendUrgentData(
			final int data)
			throws IOException {
		socket.sendUrgentData(data);
	}

	public void setOOBInline(
			final boolean on)
			throws SocketException {
		socket.setOOBInline(on);
	}

	public boolean getOOBInline()
			throws SocketException {
		return socket.getOOBInline();
	}

	public void setSoTimeout(
			final int timeout)
			throws SocketException {
		socket.setSoTimeout(timeout);
	}

	public int getSoTimeout()
			throws SocketException {
		return socket.getSoTimeout();
	}

	public void setSendBufferSize(
			final int size)
			throws SocketException {
		socket.setSendBufferSize(size);
	}

	public int getSendBufferSize()
			throws SocketException {
		return socket.getSendBufferSize();
	}

	public void setReceiveBufferSize(
			final int size)
			throws SocketException {
		socket.setReceiveBufferSize(size);
	}

	public int getReceiveBufferSize()
			throws SocketException {
		return socket.getReceiveBufferSize();
	}

	public void setKeepAlive(
			final boolean on)
			throws SocketException {
		socket.setKeepAlive(on);
	}

	public boolean getKeepAlive()
			throws SocketException {
		return socket.getKeepAlive();
	}

	public void setTrafficClass(
			final int tc)
			throws SocketException {
		socket.setTrafficClass(tc);
	}

	public int getTrafficClass()
			throws SocketException {
		return socket.getTrafficClass();
	}

	public void setReuseAddress(
			final boolean on)
			throws SocketException {
		socket.setReuseAddress(on);
	}

	public boolean getReuseAddress()
			throws SocketException {
		return socket.getReuseAddress();
	}

	public void setPerformancePreferences(
			final int connectionTime,
			final int latency,
			final int bandwidth) {
		socket.setPerformancePreferences(connectionTime, latency, bandwidth);
	}

	public <T> Socket setOption(
			final SocketOption<T> name,
			final T value)
			throws IOException {
		socket.setOption(name, value);
		// Returns this monitor, not the wrapped socket, so chained calls keep going through the
		// wrapper.
		return this;
	}

	public <T> T getOption(
			final SocketOption<T> name)
			throws IOException {
		return socket.getOption(name);
	}

	public Set<SocketOption<?>> supportedOptions() {
		return socket.supportedOptions();
	}

	/**
	 * Closes the wrapped socket; the state checks below read it too, so isClosed turns true after
	 * this.
	 */
	public void close()
			throws IOException {
		socket.close();
	}

	public void shutdownInput()
			throws IOException {
		socket.shutdownInput();
	}

	public void shutdownOutput()
			throws IOException {
		socket.shutdownOutput();
	}

	public boolean isConnected() {
		return socket.isConnected();
	}

	public boolean isBound() {
		return socket.isBound();
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	public boolean isInputShutdown() {
		return socket.isInputShutdown();
	}

	public boolean isOutputShutdown() {
		return socket.isOutputShutdown();
	}

	/**
	 * Shows the wrapped socket's text, so logs describe the real connection.
	 */
	public String toString() {
		return socket.toString();
	}
}
