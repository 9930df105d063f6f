package com.dalrolia.common.core.security.factory;

import com.dalrolia.common.core.security.CipherSuitesReader;
import com.dalrolia.common.core.security.SecurityException;
import com.dalrolia.common.core.security.SecurityParameters;
import com.dalrolia.common.core.security.factory.monitor.SSLServerSocketMonitor;
import com.dalrolia.common.core.security.factory.monitor.SecureSocketMonitorListener;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Server socket factory that returns SSL server sockets when the security parameters activate SSL,
 * and plain sockets otherwise. It is also the listener that records, per thread, the SSL socket
 * last read from, so that socket's peer certificate can be looked up afterwards.
 */
public class SentinelServerSecureSocketFactory extends SentinelServerSocketFactory implements
        SecureSocketMonitorListener {
    private static final Log log = LogFactory.getLog(SentinelServerSecureSocketFactory.class);

    // SSL security parameters
    private SecurityParameters securityParameters;

    private SSLServerSocketFactory secureServerSocketFactory;

    private boolean mutualAuthEnabled;
    
    /**
     * Static, so one value is shared by all instances of this factory but kept separate per
     * thread. A thread that never read from a monitored socket gets null.
     */
    private static final ThreadLocal<SSLSocket> lastSSLSocket = new ThreadLocal<SSLSocket>();

    public SentinelServerSecureSocketFactory(SecurityParameters securityParameters) {
        // A null address binds to all local interfaces, with a back-log of 10.
        this(null, 10, securityParameters);
    }

    public SentinelServerSecureSocketFactory(InetAddress addressToBind, int tcpBackLog, SecurityParameters securityParameters) {
        super(addressToBind, tcpBackLog);
        // With null parameters, mutual authentication stays off. With non-null parameters, the
        // authentication mode must not be null, or the comparison throws.
        this.securityParameters = securityParameters;

        // Case insensitive comparison of the authentication mode.
        this.mutualAuthEnabled = (securityParameters != null
        	&& securityParameters.getSSLAuthenticationMode().equalsIgnoreCase("MUTUAL"));
    }

    /**
     * Builds the SSL factory on first use and reuses it afterwards. Synchronized so that
     * concurrent first calls build only one. The same algorithm name is passed twice, and it
     * depends on whether the JVM vendor string contains "IBM".
     */
    private synchronized SSLServerSocketFactory getServerSocketFactory() throws SecurityException {
        if (secureServerSocketFactory == null) {
            String algorithm = (System.getProperty("java.vendor").indexOf("IBM") >= 0 ? "IbmX509": "SunX509");
            secureServerSocketFactory = createSecureServerSocketFactory(algorithm, algorithm, securityParameters, false);
        }

        return secureServerSocketFactory;
    }

    /**
     * Creates a new SSL server socket bound to the specified port and address, with a
     * specified TCP back-log. An IP address of null may be used to bind to any/all the local
     * interfaces.
     * 
     * @param port the port to listen to.
     * @param tcpBackLog the backlog value (queued requests) to set in the socket.
     * @param addressToBind the address to bind the socket to.
     * @return the new server socket bound to the specified address/port.
     * @throws IOException if the port could not be bound.
     */
    @Override
    protected ServerSocket createNewSocket(int port, int tcpBackLog, InetAddress addressToBind) throws IOException {
        if (securityParameters == null || !securityParameters.isSSLActivated()) {
            // No SSL -> do the same as our parent (normal server socket)
            return super.createNewSocket(port, tcpBackLog, addressToBind);
        }

        if (addressToBind != null) {
            log.debug("Binding secure port " + port + " for local interface " + addressToBind.getHostAddress() + " (tcpBackLog=" + tcpBackLog
                    + ")");
        } else {
            log.debug("Binding secure port " + port + " for all local interfaces (tcpBackLog=" + tcpBackLog + ")");
        }

        try {
            // The SSL factory is built here on the first secure bind. A SecurityException from
            // that step reaches the caller as a ConnectException.
            SSLServerSocket sslServerSocket = (SSLServerSocket) getServerSocketFactory().createServerSocket(port, tcpBackLog,
                    addressToBind);

            // Set needClientAuth at true if Mutual authentication is set.
            sslServerSocket.setNeedClientAuth(mutualAuthEnabled);

            // Restrict the enabled SSL cipher suites to the list given by CipherSuitesReader, if any.
            String supported_suites[] = CipherSuitesReader.getCipherList();

            // A null list keeps the provider's default enabled suites.
            if (supported_suites != null) {
                sslServerSocket.setEnabledCipherSuites(supported_suites);
            }

            // Wrapping the socket lets each accepted connection report its reads back to this
            // factory.
            return new SSLServerSocketMonitor(this, sslServerSocket);
        } catch (SecurityException e) {
            throw new ConnectException(e.getMessage());
        }
    }

    @Override
    public void setLocalThreadLastReadSSLSocket(SSLSocket socket) {
        // Called by the monitored input streams before every read, so this holds the socket the
        // current thread read from most recently.
        lastSSLSocket.set(socket);
    }
    
    private SSLSocket getLocalThreadLastReadSSLSocket() {
        return lastSSLSocket.get();
    }

    @Override
    public X509Certificate getLocalThreadLastReadCertificate() throws SecurityException {
        log.debug("Getting the last read SSL Socket...");
        SSLSocket socket = getLocalThreadLastReadSSLSocket();
        log.debug("Last read SSL Socket successfully retrieved.");
        
        if (socket == null) {
            log.error("Unable to get a reference on the last read SSL Socket !");
            throw new SecurityException("Unable to get a reference on the last read SSL Socket !");
        }
        
        log.debug("Getting the reference on the session of the last read SSL Socket...");
        SSLSession session = socket.getSession();
        log.debug("Session of the last read SSL Socket successfully retrieved.");
        
        if (session == null) {
            log.error("Unable to get a reference on the session of the last read SSL Socket !");
            throw new SecurityException("Unable to get a reference on the session of the last read SSL Socket !");
        }

        try {
            log.debug("Getting the peer certificate associated with the session of the last read SSL Socket...");
            X509Certificate[] certs = null;
            // Get the peer certificate chain from the session; only the first element is used.
            certs = (X509Certificate[]) session.getPeerCertificates();
            if (certs.length > 0) {
                log.debug("Peer certificate associated with the session of the last read SSL Socket successfully retrieved.");
                // In a JSSE peer chain, the peer's own certificate comes first.
                return certs[0];
            } else {
                log.error("Unable to retrieve the peer certificate associated with the session of the last read SSL Socket !");
                throw new SecurityException("Empty SSLSession certificate chain");
            }
        } catch (SSLPeerUnverifiedException e) {
            log.error("Unable to retrieve the peer certificate associated with the session of the last read SSL Socket, reason: "
                    + e.getMessage());
            throw new SecurityException("SSL peer unverified: " + e.getMessage());
        }
    }

    /**
     * Return true if the SSL is activated (so that sockets managed by this factory could be
     * considered as secured).
     * 
     * @return true if the SSL is activated
     */
    public boolean isSSLActivated() {
        return (securityParameters != null && securityParameters.isSSLActivated());
    }

    /**
     * Return true if mutual authentication is enabled.
     * 
     * @return true if the mutual authentication is enabled
     */
    public boolean isMutualAuthEnabled() {
        return mutualAuthEnabled;
    }

    /**
     * Set if mutual authentication is enabled.
     * It is only enabled if requested and the SSL is activated.
     * 
     * @param mutualAuthEnabled true to request mutual authentication
     */
    public void setMutualAuthEnabled(boolean mutualAuthEnabled) {
        // Requesting mutual authentication while SSL is off leaves it disabled. The flag is
        // applied when a socket is created, so sockets created earlier keep their setting.
        this.mutualAuthEnabled = (mutualAuthEnabled && isSSLActivated());
    }
}
