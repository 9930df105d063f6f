/*
 * Callback between monitored SSL streams and their owner: reads register the socket, and its peer
 * certificate is fetched afterwards.
 */
package com.dalrolia.common.core.security.factory.monitor;

import com.dalrolia.common.core.security.SecurityException;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

public interface SecureSocketMonitorListener {

    public abstract void setLocalThreadLastReadSSLSocket(SSLSocket socket);

    public abstract X509Certificate getLocalThreadLastReadCertificate() throws SecurityException;

}
