package com.dalrolia.common.core.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class InetUtilTest {

	@Test
	public void resolvesLocalAddressesAndServiceUrls() throws Exception {
		InetAddress loopback = InetUtil.getInetAddress(" 127.0.0.1 ");
		assertTrue(loopback.isLoopbackAddress());
		assertTrue(InetUtil.isLocalINetAddress(loopback));
		InetAddress local = InetAddress.getLocalHost();
		assertEquals(local, InetUtil.getInetAddress("LocalHost"));
		assertEquals(local.getHostAddress(), InetUtil.getHostAddress("localhost"));

		assertNull(InetUtil.getAddressBytes("1.2.3"));
		assertNull(InetUtil.getAddressBytes("1.2.3.4.5"));
		assertNull(InetUtil.getAddressBytes("1.2.x.4"));

		// loopback names stand for the local host in service URLs
		assertEquals("rmi://" + InetUtil.getCanonicalHostName(local) + ":1099/svc",
				InetUtil.getServiceURL("127.0.0.1", " 1099", "svc "));
		assertEquals("rmi://" + local.getHostAddress() + ":1099/svc",
				InetUtil.getIPServiceURL("localhost", "1099", "svc"));
	}

	@Test
	public void socketServerListensOnTheGivenLocalHost() throws Exception {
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
	public void mainWithEmptyInputListsTheInterfaces() {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream("\n".getBytes()));
		System.setOut(new PrintStream(buf, true));
		try {
			InetUtil.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().contains("Network Interface #1"));
		assertTrue(buf.toString(), buf.toString().contains("isLoopbackAddress = 'true'"));
	}
}
