/*
 * Starts a real RMI registry with RMIServerSocketImpl and binds one anonymous Remote object. It
 * then runs RMIUtil's main through ConsoleCapture to list names, look up a bound and an unbound
 * name, and print properties and usage.
 */
package com.dalrolia.common.core.util;

import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.connection.rmi.RMIServerSocketImpl;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

/**
 * RMIUtil's command line against a registry made on a free loopback port.
 */
public class RMIUtilTest {

	private static String run(String... args) throws Exception {
		String[] res = ConsoleCapture.run(null, () -> RMIUtil.main(args));
		// stdout and stderr are joined, so a checked message is found on either stream.
		return res[0] + res[1];
	}

	@Test
	public void listsAndLooksUpTheRegistryNames() throws Exception {
		// Opening port 0 and closing it again yields a port number that was free, which the
		// registry then takes.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		Registry registry = LocateRegistry.createRegistry(port, null, new RMIServerSocketImpl("127.0.0.1"));
		Remote service = new Remote() {
		};
		try {
			// The object is exported on an anonymous port with the same server socket factory; a
			// null client factory means RMI's default client sockets.
			registry.bind("service", UnicastRemoteObject.exportObject(service, 0, null, new RMIServerSocketImpl("127.0.0.1")));
			String out = run("127.0.0.1", "" + port);
			assertTrue(out, out.contains("//127.0.0.1:" + port + "/service"));
			out = run("127.0.0.1", "" + port, "service");
			assertTrue(out, out.contains("Bind = rmi://127.0.0.1:" + port + "/service"));
			out = run("127.0.0.1", "" + port, "none");
			assertTrue(out, out.contains("Failed to lookup : rmi://127.0.0.1:" + port + "/none"));
		} finally {
			// Forced unexporting closes both objects even with calls in progress and frees their
			// listening sockets.
			UnicastRemoteObject.unexportObject(service, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
		// These calls need no registry: PROPERTIES prints the system properties, and a host
		// without a port prints the usage.
		assertTrue(run("PROPERTIES").contains("java.version="));
		assertTrue(run("127.0.0.1").contains("hostName tcpPort [rmiServiceName]"));
	}
}
