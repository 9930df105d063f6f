package com.dalrolia.common.core.security.factory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RMI server socket factory for plain server sockets, bound to an optional address with a back-log
 * fixed at construction. Subclasses override createNewSocket to change the socket type.
 */
public class SentinelServerSocketFactory extends AbstractSentinelSocketFactory implements RMIServerSocketFactory {
    private static final Log log = LogFactory.getLog(SentinelServerSocketFactory.class);

    private InetAddress addressToBind;

    private int tcpBackLog;

    public SentinelServerSocketFactory() {
        // A null address binds to all local interfaces, with a back-log of 10.
        this(null, 10);
    }

    public SentinelServerSocketFactory(InetAddress addressToBind, int tcpBackLog) {
        this.addressToBind = addressToBind;
        this.tcpBackLog = tcpBackLog;
    }

    /**
     * Creates a new server socket bound to the specified port, with a specified TCP back-log.
     * An IP address of null may be used to bind to any/all the local interfaces.
     * 
     * @param port the port to listen to (0 for auto port selection).
     * @return the new server socket bound to the specified address/port.
     * @throws IOException if the port could not be bound.
     */
    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        // Uses the address and back-log given at construction. Both createServerSocket variants go
        // through createNewSocket, so one override covers both.
        return createNewSocket(port, tcpBackLog, addressToBind);
    }

    /**
     * Creates a new server socket bound to the specified port and address, with a specified
     * TCP back-log. An IP address of null may be used to bind to any/all the local interfaces.
     * 
     * @param port the port to listen to (0 for auto port selection).
     * @param tcpBackLog the backlog value (queued requests) to set in the socket.
     * @param addressToBind the address to bind the socket to.
     * @return the new server socket bound to the specified address/port.
     * @throws IOException if the port could not be bound.
     */
    public ServerSocket createServerSocket(int port, int tcpBackLog, InetAddress addressToBind) throws IOException {
        return createNewSocket(port, tcpBackLog, addressToBind);
    }

    /**
     * Creates a new server socket bound to the specified port and address, with a specified
     * TCP back-log. An IP address of null may be used to bind to any/all the local interfaces.
     * <p>
     * Derived class could override it to support SSL mode.
     * </p>
     * 
     * @param port the port to listen to (0 for auto port selection).
     * @param tcpBackLog the backlog value (queued requests) to set in the socket.
     * @param addressToBind the address to bind the socket to.
     * @return the new server socket bound to the specified address/port.
     * @throws IOException if the port could not be bound.
     */
    protected ServerSocket createNewSocket(int port, int tcpBackLog, InetAddress addressToBind) throws IOException {
        if (addressToBind != null) {
            log.debug("Binding port " + port + " for local interface " + addressToBind.getHostAddress() + " (tcpBackLog=" + tcpBackLog + ")");
        } else {
            log.debug("Binding port " + port + " for all local interfaces (tcpBackLog=" + tcpBackLog + ")");
        }

        // With a null address, the socket binds to the wildcard address. A back-log of 0 or less
        // makes the JDK use its own default.
        return new ServerSocket(port, tcpBackLog, addressToBind);
    }
}
