/*
 * Stands in for an SSL server socket so that each accepted connection comes back wrapped in a
 * monitor tied to the same listener. The overridden methods forward to the wrapped
 * SSLServerSocket. The monitor's own superclass state is never bound, so only these methods reach
 * the real listening socket. The secure server socket factory returns this wrapper in place of the
 * socket it creates.
 */
package com.dalrolia.common.core.security.factory.monitor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public class SSLServerSocketMonitor extends ServerSocket {
    private final SecureSocketMonitorListener monitorListener;

    private final SSLServerSocket server;

    /**
     * The wrapped socket is expected to be bound already by its factory, while the superclass part
     * stays an unbound socket.
     */
    public SSLServerSocketMonitor(SecureSocketMonitorListener monitorListener, SSLServerSocket server) throws IOException {
        this.monitorListener = monitorListener;
        this.server = server;
    }

    public Socket accept() throws IOException {
        // Blocks until a client connects; the cast holds because an SSLServerSocket hands out
        // SSLSocket instances, and each connection is wrapped with the listener given to this
        // monitor.
        SSLSocket socket = (SSLSocket) server.accept();
        return new SSLSocketMonitor(monitorListener, socket);
    }

    public void bind(SocketAddress endpoint) throws IOException {
        server.bind(endpoint);
    }

    public void bind(SocketAddress endpoint, int backlog) throws IOException {
        server.bind(endpoint, backlog);
    }

    public InetAddress getInetAddress() {
        return server.getInetAddress();
    }

    public int getLocalPort() {
        return server.getLocalPort();
    }

    public SocketAddress getLocalSocketAddress() {
        return server.getLocalSocketAddress();
    }

    public void close() throws IOException {
        server.close();
    }

    public ServerSocketChannel getChannel() {
        return server.getChannel();
    }

    public boolean isBound() {
        return server.isBound();
    }

    public boolean isClosed() {
        return server.isClosed();
    }

    public void setSoTimeout(int timeout) throws SocketException {
        server.setSoTimeout(timeout);
    }

    public int getSoTimeout() throws IOException {
        return server.getSoTimeout();
    }

    public void setReuseAddress(boolean on) throws SocketException {
        server.setReuseAddress(on);
    }

    public boolean getReuseAddress() throws SocketException {
        return server.getReuseAddress();
    }

    public String toString() {
        return server.toString();
    }

    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        server.setReceiveBufferSize(size);
    }

    public synchronized int getReceiveBufferSize() throws SocketException {
        return server.getReceiveBufferSize();
    }
}
