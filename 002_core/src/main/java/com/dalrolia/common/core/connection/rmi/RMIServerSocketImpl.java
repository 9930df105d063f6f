package com.dalrolia.common.core.connection.rmi;

import com.dalrolia.common.core.connection.InetUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

/**
 * This implementation of RMIServerSocketFactory:
 * 
 * <br>- allow to choose host address to bind to the RMI server socket
 * <br>- allow to set a limitation to the number of client connection in the accept backlog
 */
public class RMIServerSocketImpl implements RMIServerSocketFactory{

	/**
	 * default maximum number of connection
	 */
	public static final int DEFAULT_MAX_CONN = 50;

	/**
	 *  the host where the socket to listen for RMI calls is bound.
	 */
	private String host = null;

	/**
	 * maximum number of connection for this server
	 */
	private int maxConn = DEFAULT_MAX_CONN;

	/**
	 * Create RMIServerSocket implementation for binding to given host and default maximum number of connection.
	 * The default number of connection is set to 50.
	 * 
	 * @param host the server IP address.<br>
	 * The host address can use hostname or IP.
	 */
	public RMIServerSocketImpl(String host){
		this(host, DEFAULT_MAX_CONN);
	}

	/**
	 * Create RMIServerSocket implementation for binding to given host and maximum number of connection.
	 * 
	 * @param host the server IP address.<br>
	 * The host address can use hostname or IP.
	 * 
	 * @param maxNbConn maximum number of connection for this server, ignored if not positive
	 */
	public RMIServerSocketImpl(String host, int maxNbConn){
		// host must not be null, and surrounding blanks are removed.
		this.host = host.trim();
		// A zero or negative limit keeps the default, so -1 gives 50.
		if (maxNbConn > 0){
			this.maxConn = maxNbConn;
		}
	}

	/**
	 * @see java.rmi.server.RMIServerSocketFactory
	 */
	public ServerSocket createServerSocket(int port) throws IOException
	{
		// The port, the connection limit and the trimmed host are all passed on to build the
		// listening socket.
		return InetUtil.getSocketServer(port, maxConn, host);
	}
}
