/*
 * Exports an object with the custom client and server socket factories, calls it through its stub,
 * and checks that connecting to a port with no listener throws. The RMI host name system property
 * is saved, set to loopback for the call, and restored in finally, since it applies to the whole
 * process.
 */
package com.dalrolia.common.core.connection.rmi;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

/**
 * A remote object exported on loopback through RMIServerSocketImpl and called through
 * RMIClientSocketImpl.
 */
public class RMISocketImplTest {

	public interface Echo extends Remote {
		String echo(String text) throws RemoteException;
	}

	static class EchoImpl implements Echo {
		public String echo(String text) {
			return "echo " + text;
		}
	}

	@Test
	public void remoteCallGoesThroughTheSocketFactories() throws Exception {
		String hostProperty = System.getProperty(RMIClientSocketImpl.RMI_HOSTNAME_PROPERTY);
		System.setProperty(RMIClientSocketImpl.RMI_HOSTNAME_PROPERTY, "127.0.0.1");
		EchoImpl impl = new EchoImpl();
		try {
			// Port 0 lets RMI pick a free port. The server factory is given a host with spaces
			// around it and must still accept the call.
			Echo stub = (Echo) UnicastRemoteObject.exportObject(impl, 0,
					new RMIClientSocketImpl("127.0.0.1"), new RMIServerSocketImpl(" 127.0.0.1 ", 2));
			assertEquals("echo hi", stub.echo("hi"));
		} finally {
			// Unexported with force true so the object is released even if a call is still
			// pending.
			UnicastRemoteObject.unexportObject(impl, true);
			if (hostProperty == null) {
				System.clearProperty(RMIClientSocketImpl.RMI_HOSTNAME_PROPERTY);
			} else {
				System.setProperty(RMIClientSocketImpl.RMI_HOSTNAME_PROPERTY, hostProperty);
			}
		}
	}

	@Test(expected = IOException.class)
	public void connectErrorWhenNoHostAnswers() throws Exception {
		// Opens and then closes a loopback server socket to get a port with no listener, so the
		// connect attempt gets an IOException.
		ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		new RMIClientSocketImpl("127.0.0.1").createSocket("127.0.0.1", port);
	}
}
