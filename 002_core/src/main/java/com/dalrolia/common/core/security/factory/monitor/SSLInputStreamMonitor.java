/*
 * Wraps the input stream of an accepted SSL socket so that every read first reports that socket to
 * a listener, which the secure server socket factory stores per thread. Code that later runs on
 * the reading thread can then ask the listener for the peer certificate of the connection it just
 * read from. All other stream operations pass straight to the wrapped stream.
 */
package com.dalrolia.common.core.security.factory.monitor;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLSocket;

public class SSLInputStreamMonitor extends InputStream {

    private final SecureSocketMonitorListener monitorListener;

    private final InputStream istream;

    private final SSLSocket socket;

    public SSLInputStreamMonitor(SecureSocketMonitorListener monitorListener, InputStream istream, SSLSocket socket) {
        this.monitorListener = monitorListener;
        this.istream = istream;
        this.socket = socket;
    }

    @Override
    public int read() throws IOException {
        // The socket is recorded before delegating, so it is registered even if the read blocks,
        // returns -1 or throws.
        monitorListener.setLocalThreadLastReadSSLSocket(socket);
        return istream.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        monitorListener.setLocalThreadLastReadSSLSocket(socket);
        return istream.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        monitorListener.setLocalThreadLastReadSSLSocket(socket);
        return istream.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return istream.skip(n);
    }

    @Override
    public int available() throws IOException {
        return istream.available();
    }

    @Override
    public void close() throws IOException {
        istream.close();
    }

    @Override
    public void mark(int readlimit) {
        istream.mark(readlimit);
    }

    @Override
    public void reset() throws IOException {
        istream.reset();
    }

    @Override
    public boolean markSupported() {
        return istream.markSupported();
    }
}
