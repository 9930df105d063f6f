/*
 * Exports a remote object over RMI with this package's SSL client and server socket factories in
 * mutual mode, calls it, and checks that the server side sees the client's certificate subject.
 * The peer type property chooses where the client factory gets its stores from: the given
 * parameters for a server peer, or the standard javax.net.ssl properties for a client peer. Each
 * property a test changes is saved before its first change and put back after the test.
 */
package com.dalrolia.common.core.security;

import static com.dalrolia.common.core.security.SecurityTestSupport.PASSWORD;
import static com.dalrolia.common.core.security.SecurityTestSupport.parameters;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RMI over SSL on loopback (the build sets java.rmi.server.hostname to 127.0.0.1 for the tests).
 */
public class CommonSecurityRmiClientSocketFactoryTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Key stores made once per class in the class-level temporary folder.
	 */
	private static SecurityTestSupport stores;

	/**
	 * The value each property had before the current test changed it, or null if it was unset. A
	 * new map is made for each test.
	 */
	private final Map<String, String> saved = new HashMap<String, String>();

	public interface Caller extends Remote {
		String caller() throws RemoteException;
	}

	/** Answers with the certificate subject of the peer whose call this thread read. */
	public static class CallerImpl implements Caller {
		public String caller() {
			return CommonSecurityServerSocketFactory.getLocalThreadLastReadPrincipal().getName();
		}
	}

	@BeforeClass
	public static void makeStores() throws Exception {
		stores = new SecurityTestSupport(folder.getRoot());
	}

	private void set(String name, String value) {
		// Only the first change is saved, so restore goes back to the value from before the test
		// and not to some value in between.
		if (!saved.containsKey(name)) {
			saved.put(name, System.getProperty(name));
		}
		System.setProperty(name, value);
	}

	@After
	public void restore() {
		for (Map.Entry<String, String> e : saved.entrySet()) {
			// A property that was unset before the test is cleared, because System.setProperty
			// rejects a null value.
			if (e.getValue() == null) {
				System.clearProperty(e.getKey());
			} else {
				System.setProperty(e.getKey(), e.getValue());
			}
		}
	}

	private static String call() throws Exception {
		String mutual = SecurityParameters.AUTHENTICATION_MODE_MUTUAL;
		CallerImpl remote = new CallerImpl();
		// Port 0 lets RMI pick a free port. The client side presents the client key and trusts the
		// server store, and the server side does the reverse, so each end verifies the other.
		Caller stub = (Caller) UnicastRemoteObject.exportObject(remote, 0,
				new CommonSecurityRmiClientSocketFactory("127.0.0.1", parameters(mutual, stores.client, stores.server)),
				new CommonSecurityRmiServerSocketFactory("127.0.0.1", parameters(mutual, stores.server, stores.client)));
		try {
			return stub.caller();
		} finally {
			// The object is force-unexported even when the call fails, so no listener outlives the
			// test.
			UnicastRemoteObject.unexportObject(remote, true);
		}
	}

	@Test
	public void serverPeerUsesTheConfiguredStores() throws Exception {
		set(CommonSecurityRmiClientSocketFactory.PEER_TYPE, CommonSecurityRmiClientSocketFactory.PEER_TYPE_SERVER);
		// The remote method runs on the thread that read the call, so it reports the client's
		// certificate subject.
		assertEquals("CN=client", call());
	}

	@Test
	public void clientPeerUsesTheSentinelSecurityProvider() throws Exception {
		set(CommonSecurityRmiClientSocketFactory.PEER_TYPE, CommonSecurityRmiClientSocketFactory.PEER_TYPE_CLIENT);
		set("javax.net.ssl.keyStore", stores.client.getPath());
		set("javax.net.ssl.keyStoreType", "PKCS12");
		set("javax.net.ssl.keyStorePassword", PASSWORD);
		set("javax.net.ssl.trustStore", stores.server.getPath());
		set("javax.net.ssl.trustStoreType", "PKCS12");
		set("javax.net.ssl.trustStorePassword", PASSWORD);
		// The result is the same when the client factory finds its stores only through the
		// javax.net.ssl properties.
		assertEquals("CN=client", call());
	}

	@Test(expected = IOException.class)
	public void connectErrorWhenNoHostAnswers() throws Exception {
		// Binding port 0 and then closing it gives a loopback port with no listener, so the
		// connection is refused.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		// With default parameters, the refused connection has to surface as an IOException.
		new CommonSecurityRmiClientSocketFactory("127.0.0.1", new SecurityParameters()).createSocket("127.0.0.1", port);
	}
}
