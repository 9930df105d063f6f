/*
 * Checks InetUtil's address lookup, its parsing of dotted addresses, its building of rmi service
 * URLs and socket server URLs, and its console main. Results are compared with what the JDK
 * reports for the local host, so the expected values follow the machine running the tests.
 */
package com.dalrolia.common.core.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.util.ConsoleCapture;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class InetUtilTest {

	@Test
	public void resolvesLocalAddressesAndServiceUrls() throws Exception {
		// Spaces around the text are trimmed, and the host names below are matched without regard
		// to case.
		InetAddress loopback = InetUtil.getInetAddress(" 127.0.0.1 ");
		assertTrue(loopback.isLoopbackAddress());
		assertTrue(InetUtil.isLocalINetAddress(loopback));
		InetAddress local = InetAddress.getLocalHost();
		assertEquals(local, InetUtil.getInetAddress("LocalHost"));
		assertEquals(local.getHostAddress(), InetUtil.getHostAddress("localhost"));

		// Each input has the wrong number of parts, a part that is not a number, or a part above
		// 255, so no byte array is made.
		assertNull(InetUtil.getAddressBytes("1.2.3"));
		assertNull(InetUtil.getAddressBytes("1.2.3.4.5"));
		assertNull(InetUtil.getAddressBytes("1.2.x.4"));
		assertNull(InetUtil.getAddressBytes("1.2.3.256"));

		// loopback names stand for the local host in service URLs
		assertEquals("rmi://" + InetUtil.getCanonicalHostName(local) + ":1099/svc",
				InetUtil.getServiceURL("127.0.0.1", " 1099", "svc "));
		assertEquals("rmi://" + local.getHostAddress() + ":1099/svc",
				InetUtil.getIPServiceURL("localhost", "1099", "svc"));
	}

	@Test
	public void socketServerListensOnTheGivenLocalHost() throws Exception {
		// Port 0 lets the system pick a free port, and the server binds to the loopback host
		// given.
		ServerSocket server = InetUtil.getSocketServer(0, 5, "127.0.0.1");
		try {
			assertTrue(server.getInetAddress().isLoopbackAddress());
			assertEquals("//" + InetUtil.getCanonicalHostName(server.getInetAddress()) + ":" + server.getLocalPort(),
					InetUtil.getSocketServerURL(server));
		} finally {
			server.close();
		}
	}

	@Test
	public void mainWithEmptyInputListsTheInterfaces() throws Exception {
		// The single newline is given as console input; the first captured text is checked for the
		// interface listing.
		String out = ConsoleCapture.run("\n", () -> InetUtil.main(new String[0]))[0];
		assertTrue(out, out.contains("Network Interface #1"));
		assertTrue(out, out.contains("isLoopbackAddress = 'true'"));
	}
}
