package com.dalrolia.common.core.security;

import com.dalrolia.common.core.connection.InetUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Common Security Server Socket Factory.
 * </p>
 * <p>
 * This class is able to handle a client pool, bind the listening socket to a
 * particular network interface and it is able to create secure server socket.
 * </p>
 */
public class CommonSecurityServerSocketFactory extends SSLServerSocketFactory
		implements Serializable {

	// ---------------------------------
	// ---		ATTRIBUTES			 ---
	// ---------------------------------
	/**
	 * Logger
	 */
	private static final Log log = LogFactory
			.getLog(CommonSecurityServerSocketFactory.class);

	/**
	 * Default pool size
	 */
	private static final int DEFAULT_POOL_SIZE = 10;

	private boolean mutualAuthenticationAllowed = true;

	/**
	 * Holds, per thread, the SSLSocket most recently read through SSLInputStreamMonitor. A thread
	 * only ever sees its own value, so the certificate lookups below describe the peer this thread
	 * last read from, not the peer another thread served.
	 */
	public final static ThreadLocal lastSSLSocket = new ThreadLocal();

	/**
	 * Security Parameters configuration
	 */
	SecurityParameters securityParameters = null;

	/**
	 * Server Socket Factory
	 */
	private ServerSocketFactory serverSocketFactory = null;

	/**
	 * Host
	 */
	private String host = null;

	/**
	 * Pool Size
	 */
	private int poolSize = DEFAULT_POOL_SIZE;

	// ---------------------------------
	// ---		  METHODS			 ---
	// ---------------------------------
	/**
	 * <p>
	 * Default constructor, mutual authentication allowed. The following
	 * values are read from the <i>securityParameters</i>:
	 * <ul>
	 * <li>true if SSL is activated, false otherwise</li>
	 * <li>SSL authentication mode (e.g. MUTUAL)</li>
	 * <li>SSL trust store type</li>
	 * <li>SSL trust store path name</li>
	 * <li>SSL trust store password</li>
	 * <li>SSL key store type</li>
	 * <li>SSL key store path name</li>
	 * <li>SSL key store password</li>
	 * <li>SSL key password</li>
	 * <li>SSL protocol version</li>
	 * </ul>
	 * </p>
	 * 
	 * @param host
	 *            Host
	 * @param securityParameters
	 *            Security configuration parameters
	 */
	public CommonSecurityServerSocketFactory(
			final String host,
			final SecurityParameters securityParameters)
			throws SecurityException {
		// Mutual authentication is allowed by default, so a configured MUTUAL mode takes effect.
		this(host, securityParameters, true);
	}
	
	
	public CommonSecurityServerSocketFactory(
			final String host,
			final SecurityParameters securityParameters,
			boolean mutualAuthenticationAllowed)
			throws SecurityException {
		// The host is trimmed; null is kept and means no configured interface.
		if (host != null)
			this.host = host.trim();
		else
			this.host = null;

		// parameters correctness
		if (securityParameters == null) {
			throw new IllegalArgumentException(
					"SecurityConfig argument should not be null !");
		}
		this.securityParameters = securityParameters;
		this.mutualAuthenticationAllowed = mutualAuthenticationAllowed;

		// With SSL off, no key or trust store is read. The creation methods check the same flag
		// again to choose the plain path.
		if (!securityParameters.isSSLActivated()) {
			log.debug("Security (SSL) is not activated in current configuration. Default Server Socket Factory will be used.");

			this.serverSocketFactory = ServerSocketFactory.getDefault();

			return;
		}

		log
				.debug("Security (SSL) is activated in current configuration, Secure Socket Factory will be used...");

		SSLContext ctx = null;

		KeyManagerFactory kmf = null;
		TrustManagerFactory tmf = null;

		KeyStore ks = null;
		KeyStore ts = null;

		KeyManager[] keyManagers = null;
		TrustManager[] trustManagers = null;

		try {

			// Key store parameters
			String ksType = securityParameters.getSSLKeyStoreType();
			String ksName = securityParameters.getSSLKeyStoreFileName();
			// A null password from the getters fails here with a NullPointerException. Like every
			// other failure in this block, it leaves the constructor as a SecurityException.
			char[] ksPswd = securityParameters.getSSLKeyStorePassword()
					.toCharArray();
			char[] skPswd = securityParameters.getSSLServerKeyPassword()
					.toCharArray();

			try {
				// SunX509 is tried first; if no provider offers it, the platform default algorithm
				// is used.
				kmf = KeyManagerFactory.getInstance("SunX509"); // prefer the
																// Sun
																// implementation
			} catch (NoSuchAlgorithmException nsae) {
				String kmfAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
				kmf = KeyManagerFactory.getInstance(kmfAlgorithm);
			}

			ks = KeyStore.getInstance(ksType);
			try {
				// A missing file also lands in this catch, because FileNotFoundException is an
				// IOException.
				FileInputStream ksIn = new FileInputStream(ksName);
				try {
					ks.load(ksIn, ksPswd);
				} finally {
					ksIn.close();
				}
			} catch (IOException ioe) {
				log
						.error(
								"Error while opening the Keystore: either the password of the keystore "
										+ "is incorrect in the configuration file, or the keystore has been tempered "
										+ "with.",
								ioe);
				throw new SecurityException(ioe);
			}
			try {
				// This is the server key password, which may differ from the store password used
				// in load. A wrong value gives UnrecoverableKeyException.
				kmf.init(ks, skPswd);
			} catch (UnrecoverableKeyException uke) {
				log.error("Error while initializing the key manager factory: "
						+ "the password of the server key is incorrect in the configuration file.",
						uke);
				throw new SecurityException(uke);
			}
			keyManagers = kmf.getKeyManagers();

			// Trust store parameters
			String tsType = securityParameters.getSSLTrustStoreType();
			String tsName = securityParameters.getSSLTrustStoreFileName();
			char[] tsPswd = securityParameters.getSSLTrustStorePassword()
					.toCharArray();

			try {
				tmf = TrustManagerFactory.getInstance("SunX509"); // prefer the
																	// Sun
																	// implementation
			} catch (NoSuchAlgorithmException nsae) {
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			}

			ts = KeyStore.getInstance(tsType);
			try {
				FileInputStream tsIn = new FileInputStream(tsName);
				try {
					ts.load(tsIn, tsPswd);
				} finally {
					tsIn.close();
				}
			} catch (IOException ioe) {
				log
						.error(
								"Error while opening the Truststore: either the password of the truststore "
										+ "is incorrect in the configuration file, or the truststore has been tempered "
										+ "with.",
								ioe);
				throw new SecurityException(ioe);
			}
			// The trust store needs no password beyond the one used in load.
			tmf.init(ts);
			trustManagers = tmf.getTrustManagers();

			// Protocol version
			String SSLprotocolVersion = securityParameters
					.getSSLProtocolVersion();

			// Prepare the context
			ctx = SSLContext.getInstance(SSLprotocolVersion);
			// A null SecureRandom makes the context use the default source of randomness.
			ctx.init(keyManagers, trustManagers, null);
			// The creation methods cast sockets from this factory to SSLServerSocket, which holds
			// only on this SSL path.
			this.serverSocketFactory = ctx.getServerSocketFactory();

		} catch (Exception e) {
			log
					.error("Error while instanciating Secure Server Socket Factory, reason: "
							+ e.getMessage());
			throw new SecurityException(e);
		}
	}

	public static void setLocalThreadLastReadSSLSocket(SSLSocket socket) {
		lastSSLSocket.set(socket);
	}
	
	public static SSLSocket getLocalThreadLastReadSSLSocket() {
		return (SSLSocket)lastSSLSocket.get();
	}
	
	/**
	 * Returns certs[0], the peer's own certificate at the head of its chain. It throws
	 * RuntimeException if this thread has read no SSL socket, if the session is null, if the chain
	 * is empty, or if the peer is unverified, for example a client that sent no certificate
	 * because client auth was not needed.
	 */
	public static X509Certificate getLocalThreadLastReadCertificate() throws RuntimeException {
		log.debug("Getting the last read SSL Socket...");
		
		SSLSocket socket = getLocalThreadLastReadSSLSocket();
		log.debug("Last read SSL Socket successfully retrieved.");
		
		if (socket == null) {
			log.error("Unable to get a reference on the last read SSL Socket !");
			throw new RuntimeException(
					"Unable to get a reference on the last read SSL Socket !");
		}
	    
	    log.debug("Getting the reference on the session of the last read SSL Socket...");
	    // If the handshake has not run yet, getSession starts it and blocks until it completes.
	    SSLSession session = socket.getSession();
	    log.debug("Session of the last read SSL Socket successfully retrieved.");
	    
	    if (session == null) {
			log.error("Unable to get a reference on the session of the last read SSL Socket !");
			throw new RuntimeException(
					"Unable to get a reference on the session of the last read SSL Socket !");
	    }
	    
	    X509Certificate[] certs;
		try {
			log.debug("Getting the peer certificate associated with the session of the last read SSL Socket...");
		    certs = (X509Certificate[]) session.getPeerCertificates();
		    if (certs.length <= 0) {
				log.error("Unable to retrieve the peer certificate associated with the session of the last read SSL Socket !");
		    	throw new RuntimeException("Empty SSLSession certificate chain");
		    }
		    log.debug("Peer certificate associated with the session of the last read SSL Socket successfully retrieved.");
		} 
		catch (SSLPeerUnverifiedException e) {
			log.error("Unable to retrieve the peer certificate associated with the session of the last read SSL Socket, reason: " + e.getMessage());
			throw new RuntimeException("SSL peer unverified: " + e.getMessage());
		} 
		
		return certs[0];
	}
	
	public static Principal getLocalThreadLastReadPrincipal() throws RuntimeException {
		log.debug("Getting the last read certificate...");
		
		X509Certificate certificate = getLocalThreadLastReadCertificate();
		log.debug("Last read certificate successfully retrieved");
		
		log.debug("Returning the following last read principal: " + certificate.getSubjectDN().toString());
		
		return certificate.getSubjectDN();
	}

	/**
	 * @return null
	 */
	public String[] getDefaultCipherSuites() {
		return null;
	}

	/**
	 * @return null
	 */
	public String[] getSupportedCipherSuites() {
		return null;
	}

	/**
	 * Creates a server socket on the given port, using the configured pool
	 * size and the configured host.
	 * 
	 * @return server socket
	 */
	public ServerSocket createServerSocket(int p_port) throws IOException {
		// The null address makes the configured host apply. The backlog is the pool size, 10
		// unless changed through setPoolSize.
		return this.createServerSocket(p_port, this.getPoolSize(),
				(InetAddress) null);
	}
	
	/**
	 * Creates a server socket on the given port with the given pool size,
	 * using the configured host.
	 * 
	 * @param port
	 * @param p_poolSize
	 * @return server socket
	 * @throws IOException
	 */
	public ServerSocket createServerSocket(int port, int p_poolSize) throws IOException {
		return this.createServerSocket(port, p_poolSize, (InetAddress) null);
	}

	/**
	 * @return true if mutual authentication may be required on the created
	 *         secure server sockets
	 */
	public boolean isMutualAuthenticationAllowed() {
		return mutualAuthenticationAllowed;
	}

	/**
	 * Client auth here follows the configured mode: only "MUTUAL", in any case, and only when
	 * mutual authentication is allowed. Unlike the four-argument variant, this path does not go
	 * through the private helper, so the address is not checked as local. With both address and
	 * host null, it listens on all interfaces.
	 */
	public ServerSocket createServerSocket(
			final int port, 
			final int p_poolSize,
			InetAddress address)
			throws IOException {

		log.debug("Creating a new server socket...");

		// Verify network address where to listen to. Use configured address if
		// null has been provided
		if (address == null && host != null) {
			address = InetUtil.getInetAddress(host);
		}

		if (!this.securityParameters.isSSLActivated()) {
			// create NON SECURE server socket
			log
					.debug("Security (SSL) is not activated in current configuration, "
							+ "default server socket will be returned.");

			// listening on port number + IP address (NULL => listening on all
			// the network interfaces)
			return this.serverSocketFactory.createServerSocket(port,
					p_poolSize, address);
		}

		log.debug("Security (SSL) is activated in current configuration, "
				+ "secure socket will be returned.");

		SSLServerSocket sslServerSocket = (SSLServerSocket) this.serverSocketFactory
				.createServerSocket(port, p_poolSize, address);

		String authenticationMode = this.securityParameters
				.getSSLAuthenticationMode();

		if (authenticationMode.equalsIgnoreCase("MUTUAL") && isMutualAuthenticationAllowed()) {
			sslServerSocket.setNeedClientAuth(true);
		} else {
			sslServerSocket.setNeedClientAuth(false);
		}

		// Returned wrapped so that accepted sockets come back as SSLSocketMonitor.
		return new SSLServerSocketMonitor(sslServerSocket);
	}

	/**
	 * <p>
	 * Creates a {@link javax.net.ServerSocket} that will be bound to the
	 * configured host network interface on the specified port and will use
	 * the given pool size as the size of the internal client socket pool.
	 * </p>
	 * 
	 * @param port
	 *            Port to listen to
	 * @param p_poolSize
	 *            Max pool size
	 * @param isClientAuthNeeded
	 *            true if client authentication required, false otherwise
	 * @return server socket
	 * @exception IOException
	 */
	public ServerSocket createServerSocket(
			final int port,
			final int p_poolSize,
			boolean isClientAuthNeeded)
			throws IOException {
		return this.createServerSocket(port, p_poolSize,
				(InetAddress) null, isClientAuthNeeded);
	}

	/**
	 * <p>
	 * Creates a {@link javax.net.ServerSocket} that will be bound to a
	 * specified host network interface on a specified port and will use the
	 * given pool size as the size of the internal client socket pool. <br>
	 * The <i>address</i> argument can be null in this case, the
	 * host name specified in the factory is picked-up.
	 * </p>
	 * 
	 * @param port
	 *            Port to listen to
	 * @param p_poolSize
	 *            Max pool size
	 * @param address
	 *            Local network interface address to listen to
	 * @param isClientAuthNeeded
	 *            true if client authentication required, false otherwise
	 * @return server socket
	 * @exception IOException
	 */
	public ServerSocket createServerSocket(
            final int port, 
            final int p_poolSize, 
            InetAddress address,
            boolean isClientAuthNeeded
    ) throws IOException {

		log.debug("Creating a new server socket...");

		// Verify network address where to listen to. Use configured address if
		// null has been provided
		if (address == null && host != null) {
			address = InetUtil.getInetAddress(host);
		}

		if (!this.securityParameters.isSSLActivated()) {
			// create NON SECURE server socket
			log
					.debug("Security (SSL) is not activated in current configuration, "
							+ "default server socket will be returned.");

			return createServerSocket(this.serverSocketFactory, port,
					p_poolSize, address);
		}

		log.debug("Security (SSL) is activated in current configuration, "
				+ "secure socket will be returned.");

		SSLServerSocket sslServerSocket = (SSLServerSocket) createServerSocket(
				this.serverSocketFactory, port, p_poolSize, address);
		// The caller's flag alone decides client auth here; the configured mode and
		// mutualAuthenticationAllowed are not consulted.
		sslServerSocket.setNeedClientAuth(isClientAuthNeeded);

		return new SSLServerSocketMonitor(sslServerSocket);
	}

	/**
	 * <p>
	 * Creates a server socket with the given factory, bound to a local
	 * network interface.
	 * </p>
	 * 
	 * @param srvSocketFactory
	 *            Socket factory (SocketServer Factory, SSLSocket Factory, ...)
	 * @param tcpPort
	 *            TCP Port on which the server socket will listen
	 * @param p_poolSize
	 *            Client socket pool size
	 * @param networkInterfaceAddress
	 *            network interface where to listen to, or null to use the
	 *            configured host
	 * @return ServerSocket
	 * @throws IOException
	 */
	private ServerSocket createServerSocket(
			final ServerSocketFactory srvSocketFactory,
			final int tcpPort,
			final int p_poolSize,
			final InetAddress networkInterfaceAddress)
			throws IOException {

		// Falls back to resolving the configured host when the caller gave no address.
		InetAddress bindAddr = null;
		if (networkInterfaceAddress == null) {
			bindAddr = InetUtil.getInetAddress(this.host);
		} else {
			bindAddr = networkInterfaceAddress;
		}

		// Verify provided network interface address
		// see InetUtil.isLocalINetAddress doc
		if (bindAddr == null) {
			throw new UnknownHostException("Cannot listen to TCP port "
					+ tcpPort + " on " + this.host + " invalid host"
					+ "name.");
		}
		else if (!InetUtil.isLocalINetAddress(bindAddr)) {
			throw new UnknownHostException("Cannot listen to TCP "
							+ "port " + tcpPort + " on a remote host "
							+ bindAddr.getCanonicalHostName()
							+ " host is not a local hostname.");
		}

		// listening on port number + IP address
		return srvSocketFactory.createServerSocket(tcpPort, p_poolSize,
				bindAddr);
	}

	// ------------------------------------------------------------
	// --- Getters/Setters method
	// ------------------------------------------------------------
	/**
	 * @return Returns the poolSize.
	 */
	public int getPoolSize() {
		return this.poolSize;
	}

	/**
	 * @param p_poolSize
	 *            The poolSize to set.
	 */
	public void setPoolSize(int p_poolSize) {
		// A negative value falls back to 10, while 0 is kept. A backlog of 0 or less lets the
		// socket implementation pick its own default.
		this.poolSize = p_poolSize < 0 ? DEFAULT_POOL_SIZE : p_poolSize;
	}


}
