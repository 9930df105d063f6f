/*
 * Adds optional TLS to the RMI client socket factory. When the security parameters enable SSL,
 * sockets come from an SSL socket factory built lazily; otherwise the parent's plain socket path
 * is used. The SSL factory is built once per instance, with key and trust algorithms chosen by JVM
 * vendor. The peer type decides whether the client truststore rules or the server key and trust
 * store files are used.
 */
package com.dalrolia.common.core.security.factory;

import com.dalrolia.common.core.security.SecurityException;
import com.dalrolia.common.core.security.SecurityParameters;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

import javax.net.SocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SentinelClientSecureSocketFactory extends SentinelClientSocketFactory { 

    private static final long serialVersionUID = -2723596207894713969L;

    private static final Log log = LogFactory.getLog(SentinelClientSecureSocketFactory.class);

    private SecurityParameters securityParameters;

    /**
     * Not serialized, so a deserialized instance rebuilds it on first use.
     */
    private transient SocketFactory secureSocketFactory;

    /**
     * To create an instance of Client Secure Socket Factory.
     *
     * @param serverHostName servername
     * @param securityParameters security parameters 
     */
    public SentinelClientSecureSocketFactory( String serverHostName, SecurityParameters securityParameters) {
        super( serverHostName);
        this.securityParameters = securityParameters;
    }

    /**
     * Synchronized so concurrent callers build one factory; if building throws, the field stays
     * null and the next call tries again.
     */
    private synchronized SocketFactory getSocketFactory() throws SecurityException {

        String peerType = null;
        if (secureSocketFactory == null) {
            peerType = getPeerType();
            // IBM JVMs get IbmX509 and PKIX, others SunX509 for both; createSSLContext falls back
            // to the default algorithm if a name is unknown.
            String algorithmKey = System.getProperty("java.vendor").indexOf("IBM") >= 0 ? "IbmX509"
                    : "SunX509";

            String algorithmTrust = System.getProperty("java.vendor").indexOf("IBM") >= 0 ? "PKIX"
                    : "SunX509";

            // Compared case-insensitively; SERVER passes false so store files from the parameters
            // are loaded, CLIENT passes true, anything else fails.
            if (peerType.equalsIgnoreCase(PEER_TYPE_SERVER)) {
                log.debug("Peer mode is SERVER");

                secureSocketFactory = createSecureSocketFactory(algorithmKey, algorithmTrust, securityParameters,
                                                                false);
            } else if (peerType.equalsIgnoreCase(PEER_TYPE_CLIENT)) {
                log.debug("Peer mode is CLIENT");

                secureSocketFactory = createSecureSocketFactory(algorithmKey, algorithmTrust, securityParameters,
                                                                true);
            } else {
                throw new SecurityException("Invalid peer type : " + peerType);
            }
        }

        return secureSocketFactory;
    }

    @Override
    protected Socket createNewSocket( final String host, int port) throws IOException {
        Socket socket =null;
        if ( securityParameters != null && securityParameters.isSSLActivated()) {
            log.debug("Opening a secure socket connection to " + host + ":" + port);
            try {
                socket = getSocketFactory().createSocket(host, port);
            } catch (SecurityException e) {
                // Wrapping as ConnectException fits the IOException contract, so
                // tryToCreateNewSocket just moves on to its next host.
                throw new ConnectException(e.getMessage());
            }
        } else {
            socket =  super.createNewSocket(host, port);
        }
        return socket;
    }

}
