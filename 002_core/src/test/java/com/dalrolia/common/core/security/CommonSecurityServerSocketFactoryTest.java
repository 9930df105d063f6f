/*
 * Checks how the server socket factory behaves on loopback. Plain parameters give an ordinary
 * server socket and SSL parameters give an SSLServerSocketMonitor. After a read, the reading
 * thread can ask for the peer's certificate and principal. Each case runs one connection through
 * exchange, and the certificate checks sit in its afterRead callback so they run on the accepting
 * thread that did the read. The mutual case also checks that a client without a key is refused,
 * unless the factory is built with mutual authentication disallowed.
 */
package com.dalrolia.common.core.security;

import static com.dalrolia.common.core.security.SecurityTestSupport.context;
import static com.dalrolia.common.core.security.SecurityTestSupport.exchange;
import static com.dalrolia.common.core.security.SecurityTestSupport.parameters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.net.SocketFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonSecurityServerSocketFactoryTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static SecurityTestSupport stores;

	@BeforeClass
	public static void makeStores() throws Exception {
		stores = new SecurityTestSupport(folder.getRoot());
	}

	/**
	 * Port 0 binds any free port; mutualAllowed is passed as the factory's third argument.
	 */
	private static ServerSocket listen(SecurityParameters parameters, boolean mutualAllowed) throws Exception {
		return new CommonSecurityServerSocketFactory("127.0.0.1", parameters, mutualAllowed).createServerSocket(0);
	}

	@Test
	public void plainAndServerAuthenticatedSockets() throws Exception {
		SecurityParameters plain = new SecurityParameters();
		ServerSocket server = listen(plain, true);
		assertFalse(server instanceof SSLServerSocketMonitor);
		// A plain connection has no cipher suite, so exchange returns the empty string.
		assertEquals("", exchange(server, port -> SocketFactory.getDefault().createSocket("127.0.0.1", port), () -> null));

		// A client with no key that trusts the server store, which is enough for server-only
		// authentication.
		SSLSocketFactory client = context(null, stores.server).getSocketFactory();
		server = listen(parameters(SecurityParameters.AUTHENTICATION_MODE_SERVER, stores.server, stores.client), true);
		assertTrue(server instanceof SSLServerSocketMonitor);
		exchange(server, port -> client.createSocket("127.0.0.1", port), () -> {
			// The client sent no certificate: the peer of the socket just read is unverified.
			try {
				CommonSecurityServerSocketFactory.getLocalThreadLastReadCertificate();
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("SSL peer unverified"));
			}
			return null;
		});
	}

	@Test
	public void mutualModeGivesTheReadingThreadTheClientCertificate() throws Exception {
		SecurityParameters mutual = parameters(SecurityParameters.AUTHENTICATION_MODE_MUTUAL, stores.server, stores.client);
		SSLSocketFactory client = context(stores.client, stores.server).getSocketFactory();
		// The certificate the client presents, read directly from its store so it can be compared.
		X509Certificate expected = (X509Certificate) SecurityTestSupport.load(stores.client).getCertificate("client");
		exchange(listen(mutual, true), port -> client.createSocket("127.0.0.1", port), () -> {
			assertEquals(expected, CommonSecurityServerSocketFactory.getLocalThreadLastReadCertificate());
			assertEquals("CN=client", CommonSecurityServerSocketFactory.getLocalThreadLastReadPrincipal().getName());
			// Another thread has read nothing.
			FutureTask<Object> other = new FutureTask<Object>(CommonSecurityServerSocketFactory::getLocalThreadLastReadCertificate);
			new Thread(other).start();
			try {
				other.get();
				fail();
			} catch (ExecutionException e) {
				assertTrue(e.getCause().getMessage().startsWith("Unable to get a reference"));
			}
			return null;
		});

		// MUTUAL needs a client certificate, unless the factory does not allow mutual authentication.
		SSLSocketFactory anonymous = context(null, stores.server).getSocketFactory();
		// The handshake failure comes out of exchange as an SSLException.
		try {
			exchange(listen(mutual, true), port -> anonymous.createSocket("127.0.0.1", port), () -> null);
			fail();
		} catch (SSLException expectedFailure) {
		}
		// With the same parameters but mutual authentication disallowed, the client without a key
		// gets through.
		exchange(listen(mutual, false), port -> anonymous.createSocket("127.0.0.1", port), () -> null);
	}
}
