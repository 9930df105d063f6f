package com.dalrolia.common.core.security;

import com.dalrolia.common.core.connection.rmi.RMIClientSocketImpl;
import com.dalrolia.common.core.exception.CommonCoreException;
import com.dalrolia.common.core.interfaces.CommonSecurityInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.server.RMIClientSocketFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class builds a new RMIClientSocketFactory for RMI Security.
 *  
 */
public class CommonSecurityRmiClientSocketFactory implements RMIClientSocketFactory, Serializable {
	/** Apache generic logger */
	private static final Log log = LogFactory.getLog(CommonSecurityRmiClientSocketFactory.class);
	/** Security class name */
	private static final String COMMON_SECURITY = "com.dalrolia.common.security.providers.microsoft.CommonSecurity";
	
	/** System property name for the peer type (client/server) in the current VM ("client" by default) */ 
	public final static String PEER_TYPE = "SENTINEL_PEER_TYPE";
	/** System property value for identifying current VM as a client side application */
	public final static String PEER_TYPE_CLIENT = "SENTINEL_PEER_TYPE_CLIENT";
	/** System property value for identifying current VM as a server side application */
	public final static String PEER_TYPE_SERVER = "SENTINEL_PEER_TYPE_SERVER";
	
	/** Nested Security parameters as attribute */
	private SecurityParameters securityParameters;
	/** Required to build the SSLContext for peer type "client" */
	private CommonSecurityInterface commonSecurity;
	/**
	 * Null when the local host address could not be resolved; createSocket then skips this
	 * candidate.
	 */
	private String rmiServerHostAddress;
	private boolean debug = false;
	/**
	 * Trimmed, with loopback and wildcard values replaced by the local host address; null when
	 * unset or unresolvable.
	 */
	private String natSystemHost = null;

	/**
	 * This constructor takes the RMI server host and the security parameters.
	 * 
	 * @param rmiServerHost
	 *            RMI server host (local addresses are replaced by the local host address)
	 * @param securityParameters
	 *            security parameters, must not be null
	 * @throws SecurityException
	 */
	public CommonSecurityRmiClientSocketFactory(
			String rmiServerHost,
			SecurityParameters securityParameters)
			throws SecurityException {
		try {
			// A null, loopback or wildcard host is replaced by this machine's address, so later
			// connects do not go to a local-only address; any other host is kept, trimmed.
			if ((rmiServerHost == null) || rmiServerHost.equalsIgnoreCase("localhost") || 
					rmiServerHost.equals("127.0.0.1") || rmiServerHost.equals("0.0.0.0") || 
					rmiServerHost.equals("::1") || rmiServerHost.equals("::") || 
					rmiServerHost.equals("0:0:0:0:0:0:0:1") || rmiServerHost.equals("0:0:0:0:0:0:0:0")) {
				rmiServerHostAddress = InetAddress.getLocalHost().getHostAddress();
			} else {
				rmiServerHostAddress = rmiServerHost.trim();
			}
		}
		catch (UnknownHostException e) {
			if (isDebug()) {
				System.out.println("Fail to initialize host address for RMIClientSocketImpl with host = " 
						+ rmiServerHost + ", using localhost");
			}
			rmiServerHostAddress = null;
		}
		// Checked after host resolution, so a null argument is reported as
		// IllegalArgumentException, not SecurityException.
		if (securityParameters == null)
			throw new IllegalArgumentException("SecurityParameters argument should not be null !");
		
		// The RMIClientSocketImpl property takes precedence over java.rmi.hostname; an empty value
		// is ignored.
		String natHost = System.getProperty(RMIClientSocketImpl.RMI_HOSTNAME_PROPERTY);
		if (natHost == null)
			natHost = System.getProperty("java.rmi.hostname");
		if ((natHost != null) && (natHost.length() > 0)) {
			setNatSystemHost(natHost);
		}
		
		this.securityParameters = securityParameters;
	}
	
	/**
	 * This method returns a client socket, secured with SSL if SSL is activated
	 * in the security parameters.
	 * 
	 * @return Socket client socket, or null if the peer type is unknown
	 * @throws IOException
	 */
	public java.net.Socket createSocket(java.lang.String host, int port) throws IOException {
		SocketFactory socketFactory = null;

		log.debug("Creating a new RMI client socket...");
		
		// If no security is requested in configuration file, the connection will be done in non-SSL way
    	if (!securityParameters.isSSLActivated()) {
    		log.debug("Security (SSL) is not activated in current configuration. Default Server Socket Factory will be used.");
    		socketFactory = SocketFactory.getDefault();
    	} 
    	else {
    		log.debug("Security (SSL) is activated in current configuration, secure socket will be returned.");
    		SSLSocketFactory sslSocketFactory = null;
    		String peerType = System.getProperty(PEER_TYPE);
    		// An unset peer type is treated as client.
    		if (peerType == null) {
    			log.debug("SERVER peer type detected...");
    			peerType = PEER_TYPE_CLIENT;
    		}
    		// Server peers use the configured key and trust stores, client peers the Sentinel security provider
    		if (peerType.equalsIgnoreCase(PEER_TYPE_SERVER)) {
    			try {
    				log.debug("SERVER peer type detected...");
    				sslSocketFactory = getSocketFactoryForServerPeer();
    				socketFactory = sslSocketFactory;
    			} catch (SecurityException e) {
    				log.error("Unable to create RMI Client Socket factory for SERVER peer type, reason: " + e.getMessage(), e);
    				// Failures are logged and reported to the caller as an IOException.
    				throw new IOException("Unable to create RMI Client Socket factory for SERVER peer type, reason: " + e.getMessage(), e);
    			}
    		} 
    		else if (peerType.equalsIgnoreCase(PEER_TYPE_CLIENT)) {
    			try {
    				log.debug("CLIENT peer type detected...");
    				// This call returns null on failure, and a null factory makes every attempt in
    				// try_createSocket fail, so an IOException is thrown.
    				sslSocketFactory = getSocketFactoryForClientPeer();
    				socketFactory = sslSocketFactory;
    			} catch (SecurityException e) {
    				log.error("Unable to create RMI Client Socket factory for CLIENT peer type, reason: " + e.getMessage(), e);
    				return null;
    			}
    		}
    		else {
    			log.error("Unexpected peer type: '" + peerType + "'");
    			return null;
    		}
    	} // Secure implementation
		return createSocket(socketFactory, host, port);
	}

	/**
	 * Hosts are tried in order: NAT host, resolved server address, then the host from the call.
	 * The first socket that connects is returned, or an IOException is thrown if all fail.
	 */
	public Socket createSocket(SocketFactory socketFactory, String host, int port) throws IOException {
		Socket rmiSocket = null;
		String natHost = getNatSystemHost();
		if (natHost != null) {
			rmiSocket = try_createSocket(socketFactory, natHost, port);
		}
		if ((rmiSocket == null) && (rmiServerHostAddress != null)) {
			rmiSocket = try_createSocket(socketFactory, rmiServerHostAddress, port);
		}
		if (rmiSocket == null) {
			rmiSocket = try_createSocket(socketFactory, host, port);
		}
		if (rmiSocket == null) {
			throw new IOException("Unable to create RMI client socket to host " + host + " port " + port);
		}
		return rmiSocket;
	}
	
	/**
	 * Every exception is caught and turned into null so the caller can move on to the next host.
	 * An IOException from the factory never leaves this method.
	 */
	public Socket try_createSocket(SocketFactory socketFactory, String host, int port) throws IOException {
		if (log.isDebugEnabled()) { log.debug("try: host = " + host + " port = " + port + 
				" rmiServerHost = " + rmiServerHostAddress + " rmiNatSystemHost = " + getNatSystemHost()); }
		try {
			return socketFactory.createSocket(host, port);
		}
		catch (Exception e) {
			if (log.isDebugEnabled()) { log.debug("try FAILED : host = " + host + " port = " + port + 
					" rmiServerHost = " + rmiServerHostAddress + " rmiNatSystemHost = " + getNatSystemHost()); }
			return null;
		}
	}
	
	/**
	 * Builds the SSL context from the configured key and trust store files. The server key
	 * password may differ from the key store password.
	 */
	private SSLSocketFactory getSocketFactoryForServerPeer() throws SecurityException {
		SSLContext ctx = null;
		KeyManagerFactory kmf = null;
		TrustManagerFactory tmf = null;
		KeyStore ks = null;
		KeyStore ts = null;
		KeyManager[] keyManagers = null;
		TrustManager[] trustManagers = null;
		
		try {
			// Keystore reading
			String ksType = this.securityParameters.getSSLKeyStoreType();
			String ksName = this.securityParameters.getSSLKeyStoreFileName();
			char[] ksPswd = this.securityParameters.getSSLKeyStorePassword().toCharArray();
			char[] skPswd = this.securityParameters.getSSLServerKeyPassword().toCharArray();	// Server key password, maybe different to store password
			
			try {
				// SunX509 is preferred; where it is not available, the platform default algorithm
				// is used.
				kmf = KeyManagerFactory.getInstance("SunX509");
			} catch (NoSuchAlgorithmException nsae) {
				String kmfAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
				kmf = KeyManagerFactory.getInstance(kmfAlgorithm);
			}
			ks = KeyStore.getInstance(ksType);
			FileInputStream ksIn = new FileInputStream(ksName);
			try {
				ks.load(ksIn, ksPswd);
			} finally {
				ksIn.close();
			}
			kmf.init(ks, skPswd);
			keyManagers = kmf.getKeyManagers();

			// Truststore reading
			String tsType = this.securityParameters.getSSLTrustStoreType();
			String tsName = this.securityParameters.getSSLTrustStoreFileName();
			char[] tsPswd = this.securityParameters.getSSLTrustStorePassword().toCharArray();
			
			try {
				tmf = TrustManagerFactory.getInstance("SunX509");
			} catch (NoSuchAlgorithmException nsae) {
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			}
			ts = KeyStore.getInstance(tsType);
			FileInputStream tsIn = new FileInputStream(tsName);
			try {
				ts.load(tsIn, tsPswd);
			} finally {
				tsIn.close();
			}
			tmf.init(ts);
			trustManagers = tmf.getTrustManagers();
			
			
			String SSLProtocolVersion = this.securityParameters.getSSLProtocolVersion();
			ctx = SSLContext.getInstance(SSLProtocolVersion);
			// A null SecureRandom lets the platform choose its default source.
			ctx.init(keyManagers, trustManagers, null);
			
			return ctx.getSocketFactory();
		} catch (Exception e) {
			log.error("Unable to build secure client socket for server peer, reason: " + e.getMessage());
			throw new SecurityException("Unable to build secure client socket for server peer, reason: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Failures here show a modal error dialog and return null rather than throwing, so the
	 * SecurityException handlers in createSocket do not see them.
	 */
	private SSLSocketFactory getSocketFactoryForClientPeer() throws SecurityException {
		SSLSocketFactory sslSocketFactory = null;
		SSLContext ctx = null;
		try {
			// This has to run before the SentinelKMF and SentinelTMF factories are looked up by
			// name.
			this.initCommonSecurity();
		} catch (CommonCoreException ex) {
			String msg = "Unable to initialize Sentinel security manager";
			log.error(msg + " : " + ex.getMessage());
			// Open an ok dialog
			JOptionPane.showMessageDialog(new JPanel(), msg, "Connection failed", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		try {	// Try to initialize the Sentinel Key Manager Factory
			log.debug("Initializing Sentinel Key Manager Factory...");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SentinelKMF");
			// Both factories are initialised with null arguments, so no key store from the
			// security parameters is passed to them.
			kmf.init(null, null);
			log.debug("Sentinel Key Manager Factory successfully initialized.");

			// Try to initialize the Sentinel Trust Manager Factory
			log.debug("Initializing Sentinel Trust Manager Factory...");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("SentinelTMF");
			tmf.init((KeyStore)null);
			log.debug("Sentinel Trust Manager Factory successfully initialized.");
			// Generate the Sentinel Component
			String SSLProtocolVersion = this.securityParameters.getSSLProtocolVersion();
			ctx = SSLContext.getInstance(SSLProtocolVersion);
			ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

			sslSocketFactory = ctx.getSocketFactory();
			return sslSocketFactory;
		} catch (Exception e) {
			log.error("Unable to get secure socket factory for client peer, reason: " + e.getMessage());
			// Open an ok dialog
			JOptionPane.showMessageDialog(
					new JPanel(),
					"Unable to get secure socket factory for client peer, reason: " + e.getMessage(),
					"Connection failed",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
	
	/**
	 * Initialise the SentinelSecurity Layer
	 */
	private void initCommonSecurity() throws CommonCoreException {
		// The security class is loaded by name through reflection and created only once per
		// factory instance.
		if (this.commonSecurity == null) {
			Class<?> c;
			try {
				c = Class.forName(COMMON_SECURITY);
				CommonSecurityInterface security = (CommonSecurityInterface)c.newInstance();
				security.initSecurity();
				this.commonSecurity = security;
		    } catch (InstantiationException ex) {
		    	String msg = "Unable to instanciate Sentinel Security";
		    	log.error(msg + " : " + ex.getMessage());
		    	throw new CommonCoreException(msg,ex);
		    } catch (IllegalAccessException ex) {
		    	String msg = "Illegal acces for Sentinel Security";
		    	log.error(msg + " : " + ex.getMessage());
		    	throw new CommonCoreException(msg,ex);
		    } catch (ClassNotFoundException ex) {
		    	String msg = "Can't find class " + COMMON_SECURITY;
		    	log.error(msg + " : " + ex.getMessage());
		    	throw new CommonCoreException(msg,ex);
		    }
		}
	}

	public synchronized boolean isDebug() {
		return debug;
	}

	public synchronized void setDebug(boolean debug) {
		this.debug = debug;
	}

	public synchronized String getNatSystemHost() {
		return natSystemHost;
	}

	/**
	 * Loopback and wildcard values become the local host address. If that address cannot be
	 * resolved, no NAT host is used.
	 */
	public synchronized void setNatSystemHost(String natSystemHost) {
		if (natSystemHost == null) {
			this.natSystemHost = null;
			return;
		}
		this.natSystemHost = natSystemHost.trim();
		if (this.natSystemHost.equalsIgnoreCase("localhost") || this.natSystemHost.equals("127.0.0.1") ||
				this.natSystemHost.equals("0.0.0.0") || this.natSystemHost.equals("::1") || this.natSystemHost.equals("::") ||
				this.natSystemHost.equals("0:0:0:0:0:0:0:1") || this.natSystemHost.equals("0:0:0:0:0:0:0:0")) {
			try {
				this.natSystemHost = InetAddress.getLocalHost().getHostAddress();
			}
			catch (UnknownHostException e) {
				if (isDebug()) {
					System.out.println("Fail to initialize Nat system host address for RMIClientSocketImpl with host = " 
							+ natSystemHost + ", Nat system host not used localhost");
				}
				this.natSystemHost = null;
			}
		}
	}
}
