package com.dalrolia.common.core.connection.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMISocketFactory;

/**
 *
 * This implementation of RMIClientSocketFactory adds support for servers behind firewalls (or NAT systems).
 *
 * <p>The machine name specified in the <code>java.rmi.server.hostname</code> property takes the priority, or by default, if not set, the <code>java.rmi.hostname</code> is used.
 * This NAT system host is tried first, then the server host, then the requested host.
 *
 * <p>You can enable debugging of RMI address used when building socket by setting the client side system property <code>debugRmiClient</code> to <code>true</code></p>
 */
public class RMIClientSocketImpl implements RMIClientSocketFactory, Serializable{


	/**
	 * Name of system property for setting address of NAT machine for server
	 */
	public static String RMI_HOSTNAME_PROPERTY = "java.rmi.server.hostname";

	/**
	 * Name of system property for enabling RMI address debugging when building socket.
	 */
	public static String DEBUG_PROPERTY = "debugRmiClient";

	/**
	 * The defaut socket factory from RMI package.
	 */
	private static RMISocketFactory defaultFactory = RMISocketFactory.getDefaultSocketFactory();

	/**
	 * The server host we try to connect with
	 */
	private String rmiServerHostAddress;


	/**
	 * true if we enabled the debugging process by setting System property
	 */
	private boolean debug = false;

	/**
	 * The natSystemHost can be set if we have the information on its address (from configuration for example).
	 */
	private String natSystemHost = null;
	
	/**
	 * Create the factory for the given server.
	 * @param rmiServerHost the target server name/ip we are trying to connect to.
	 */
	public RMIClientSocketImpl(String rmiServerHost){
		//--- localhost is converted to the local IP address.
		try {
			// Only these exact spellings, or null, are taken as local. They are replaced by the
			// resolved local address so that the server-address attempt in createSocket uses that
			// address.
			if (rmiServerHost == null || rmiServerHost.equalsIgnoreCase("localhost") || rmiServerHost.equals("127.0.0.1") || rmiServerHost.equals("0.0.0.0") || rmiServerHost.equals("::1") || rmiServerHost.equals("::") || rmiServerHost.equals("0:0:0:0:0:0:0:1") || rmiServerHost.equals("0:0:0:0:0:0:0:0")){
				rmiServerHostAddress = InetAddress.getLocalHost().getHostAddress();
			}
			else {
				rmiServerHostAddress = rmiServerHost.trim();
			}

			// A blank host ends up null, which makes createSocket skip the server-address attempt.
			if (rmiServerHostAddress.length()==0){
				rmiServerHostAddress = null;
			}
		} 
		catch (UnknownHostException e) {
			if (isDebug()){
				System.out.println("Fail to initialize host address for RMIClientSocketImpl with host = "+rmiServerHost+", using localhost");
			}
			// A failed local lookup also disables the server-address attempt.
			rmiServerHostAddress = null;
		}

		//--- fix server host address can be set in java properties
		String nathost = System.getProperty(RMI_HOSTNAME_PROPERTY);
		// java.rmi.server.hostname takes priority over java.rmi.hostname. These properties are
		// read only where the instance is constructed, so a deserialized copy keeps the NAT host
		// and debug flag it was serialized with.
		if (nathost== null){
			//--- not found as java.rmi.server.hostname property
			//--- look for java.rmi.hostname property
			nathost = System.getProperty("java.rmi.hostname");		
		}

		// An empty property leaves the NAT host null.
		if ((nathost!= null) && (nathost.length()>0)){
			//--- check property value
			setNatSystemHost(nathost);
		}

		//--- check debug property from System
		getDebugProperty();
	}


	/**
	 * Read the debug system property
	 */
	public void getDebugProperty(){
		//--- check debug property value for debug
		String strDebug = System.getProperty(DEBUG_PROPERTY);
		if ((strDebug!= null) && (strDebug.length()>0)){
			char first = strDebug.charAt(0);
			// The first character decides, except that "off" disables: "true", "yes", "on" and "1"
			// enable debugging, while "false", "off" and "0" do not.
			if ("1OoYyTt".indexOf(first) >= 0 && !strDebug.regionMatches(true, 0, "off", 0, 3)) {
				setDebug(true);
			}
			else {
				setDebug(false);
			}
		}
		else {
			setDebug(false);
		}
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		Socket rmiSocket = null;

		//--- first, we try with the NAT system host (configured mostly)
		String nathost = getNatSystemHost();
		// The order is NAT host, then server address, then the requested host. Each step runs only
		// if the one before produced no socket.
		if (nathost != null){
			// create on nathost
			rmiSocket = try_createSocket(nathost, port);
		}

		//--- next, we try the server host address
		// if first fail
		if (rmiSocket == null && (this.rmiServerHostAddress  != null)){
			//--- we could use this server address
			// create with host
			rmiSocket = try_createSocket(this.rmiServerHostAddress , port);
		}

		//--- if we are still here, server host and nat system host fail we retry only with requested host
		// if second fail
		if (rmiSocket == null ){
			//--- we could use this server address
			if (isDebug()){
				System.out.println("try: host = "+host+" port = "+port+" rmiServerHost = "+this.rmiServerHostAddress +" rmiNatSystemHost = "+getNatSystemHost());
			}
			rmiSocket = defaultFactory.createSocket(host, port);
		}

		// When all three attempts fail, the connection error of the last attempt is thrown.
		return rmiSocket;
	}

	/**
	 * Try to create socket with default factory using host and port specified.
	 * @param host the target server name/ipaddress
	 * @param port the target port number
	 * @return a new instance of the socket connected to target server or null if failed
	 * @exception IOException I/O error
	 */
	public Socket try_createSocket(String host, int port) throws IOException {
		if (isDebug()){
			System.out.println("try: host = "+host+" port = "+port+" rmiServerHost = "+this.rmiServerHostAddress +" rmiNatSystemHost = "+getNatSystemHost());
		}
		try {
			return defaultFactory.createSocket(host, port);
		}
		catch (Exception e) {
			if (isDebug()){
				System.out.println("try FAILED : host = "+host+" port = "+port+" rmiServerHost = "+this.rmiServerHostAddress +" rmiNatSystemHost = "+getNatSystemHost());
			}
			// Any exception, IOException included, becomes null so that createSocket can go on to
			// the next host.
			return null;
		}
	}

	/**
	 * Is debugging enabled when building socket
	 */
	public synchronized boolean isDebug() {
		// The accessors are synchronized, so debug and natSystemHost are read and written under
		// the instance lock.
		return debug;
	}

	/**
	 * Set debugging mode for RMI address
	 */
	public synchronized void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * The natSystemHost is used to get the NAT system hostname or IP address
	 * @return natSystemHost<br>
	 * 		null if not set
	 */
	public synchronized String getNatSystemHost() {
		return natSystemHost;
	}

	/**
	 * Set the NAT system host name or IP 
	 */
	public synchronized void setNatSystemHost(String natSystemHost) {
		//--- localhost is converted to the local IP address.
		if (natSystemHost == null){
			this.natSystemHost = null;
			return;
		}
		else {
			// The value is trimmed before comparison. A blank value stays an empty string, not
			// null.
			this.natSystemHost = natSystemHost.trim();
		}

		if (this.natSystemHost.equalsIgnoreCase("localhost") || this.natSystemHost.equals("127.0.0.1") || this.natSystemHost.equals("0.0.0.0") || this.natSystemHost.equals("::1") || this.natSystemHost.equals("::") || this.natSystemHost.equals("0:0:0:0:0:0:0:1") || this.natSystemHost.equals("0:0:0:0:0:0:0:0")){
			try {
				this.natSystemHost = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				if (isDebug()){
					System.out.println("Fail to initialize Nat system host address for RMIClientSocketImpl with host = "+natSystemHost+", Nat system host not used localhost");
				}
				// If the local address cannot be resolved, the NAT attempt is dropped rather than
				// using the loopback name.
				this.natSystemHost = null;
			}
		}
	}

}
