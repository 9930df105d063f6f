package com.dalrolia.common.core.security.factory.monitor;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLSocket;

/**
 * Socket accepted by this package's SSLServerSocketMonitor. Every call goes to the wrapped SSL
 * socket; its input stream is handed out inside this package's SSLInputStreamMonitor, so that
 * each read is recorded with the listener for the reading thread.
 */
public class SSLSocketMonitor extends com.dalrolia.common.core.security.SSLSocketMonitor {

    private final SecureSocketMonitorListener monitorListener;

    public SSLSocketMonitor(SecureSocketMonitorListener monitorListener, SSLSocket socket) {
        super(socket);
        this.monitorListener = monitorListener;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new SSLInputStreamMonitor(monitorListener, socket.getInputStream(), socket);
    }
}
