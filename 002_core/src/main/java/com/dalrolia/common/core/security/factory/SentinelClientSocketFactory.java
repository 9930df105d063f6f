package com.dalrolia.common.core.security.factory;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.server.RMIClientSocketFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SentinelClientSocketFactory extends AbstractSentinelSocketFactory implements RMIClientSocketFactory,
                Serializable {

    private static final long serialVersionUID = 3226997012111729882L;
    private static final Log log = LogFactory.getLog(SentinelClientSocketFactory.class);

   /** 
    * RMI property that gives server hostname
    **/
    private static String RMI_SERVER_HOSTNAME_PROPERTY = "java.rmi.server.hostname";
    private static String RMI_HOSTNAME_PROPERTY = "java.rmi.hostname";
    /**
     * Both host names are fixed at construction, on the machine that builds the factory, and are
     * kept when it is serialized.
     */
    private String targetServerHostname;
    private String serverHostName;

	/**
	 * Create the client socket factory with a specific server's host name.
	 * targetServerHostName will contain the value of the host on which the
	 * server is running. This host name is read from the system property
	 * java.rmi.server.hostname, or java.rmi.hostname if that one is blank.
	 * A blank or loopback server host name is replaced by the local host address.
	 */
    public SentinelClientSocketFactory( String serverHostName) {
        this.serverHostName = serverHostName;
        targetServerHostname = System.getProperty(RMI_SERVER_HOSTNAME_PROPERTY);
        if (StringUtils.isBlank(targetServerHostname)) {
            targetServerHostname = System.getProperty(RMI_HOSTNAME_PROPERTY);
        }
        // Blank, loopback and wildcard forms are replaced by the local host address. If that
        // lookup fails, the given value stays.
        if (StringUtils.isBlank(serverHostName) || serverHostName.equalsIgnoreCase("localhost") || serverHostName.equals("127.0.0.1") 
            || serverHostName.equals("0.0.0.0") || serverHostName.equals("::1") 
            || serverHostName.equals("::") || serverHostName.equals("0:0:0:0:0:0:0:1") || serverHostName.equals("0:0:0:0:0:0:0:0")) {
            try { 
                this.serverHostName =InetAddress.getLocalHost().getHostAddress();
            }catch (UnknownHostException e){
                log.warn("Cannot determine host local address, using default.");
            }
        }
        log.debug("Factory created with target server hostname : " + targetServerHostname);
	}

	/**
	 * Create a socket on the specified host and port.
	 *
	 * The target server hostname, the server host name and the
	 * java.rmi.hostname property are tried first; the given host is the
	 * last resort.
	 *
	 * @param host
	 *            the remote host
	 * @param port
	 *            the target port
	 */
	@Override
	public Socket createSocket(String host, int port) throws IOException {

		// Candidates are tried in order, and a failed one returns null, so the next is tried. Only
		// the final attempt with host can throw.
		Socket rmiSocket = null;

		// Use target server hostname from the RMI system properties
        rmiSocket = tryToCreateNewSocket(targetServerHostname, port);
        
        // Use server hostname given at construction
        if (rmiSocket == null) {
            rmiSocket = tryToCreateNewSocket(serverHostName, port);
        }
        
        // Use java.rmi.hostname system property
        if (rmiSocket == null) {
            // Read again on each call. When java.rmi.server.hostname was blank at construction,
            // this can be the same host already tried first.
            String rmiHostName = System.getProperty(RMI_HOSTNAME_PROPERTY);
            rmiSocket = tryToCreateNewSocket(rmiHostName, port);
        }

        if (rmiSocket == null) {
             rmiSocket = createNewSocket( host, port);
        }

		return rmiSocket;
	}

	private Socket tryToCreateNewSocket(String host, int port) {
		try {
	        // A null or empty host is skipped without any lookup.
	        if (host == null || "".equals(host)) {
	            return null;
	        }
			// The name is resolved to an address first. Any lookup or connect failure is logged at
			// debug level and swallowed.
			InetAddress hostAddr = InetAddress.getByName(host);
			return createNewSocket(hostAddr.getHostAddress(), port);
		} catch (Exception e) {
			log.debug("Failed to create a Socket on host : " + host);
			return null;
		}
	}

	/**
	 * Overridden by SentinelClientSecureSocketFactory, so every attempt above also opens SSL
	 * sockets there.
	 */
	protected Socket createNewSocket( final String host, int port)
			throws IOException {
		log.debug("Opening a socket connection to " + host + ":" + port);
		return new Socket(host, port);
	}
}
