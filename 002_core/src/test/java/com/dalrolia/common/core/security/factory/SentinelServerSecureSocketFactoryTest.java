/*
 * Exercises the Sentinel socket factories on the loopback interface, each time through
 * SecurityTestSupport.exchange. exchange takes a server socket bound to a free port, a function
 * that connects a client to that port, and a check callback. A plain exchange is expected to yield
 * an empty string. A mutual TLS exchange is expected to yield the one configured cipher suite and
 * to expose the client certificate. A client whose trust store lacks the server is expected to
 * fail with an IOException. The keystores are built once for the whole class in a temporary
 * folder.
 */
package com.dalrolia.common.core.security.factory;

import static com.dalrolia.common.core.security.SecurityTestSupport.PASSWORD;
import static com.dalrolia.common.core.security.SecurityTestSupport.exchange;
import static com.dalrolia.common.core.security.SecurityTestSupport.parameters;
import static org.junit.Assert.assertEquals;

import com.dalrolia.common.core.security.CipherSuitesReader;
import com.dalrolia.common.core.security.SecurityParameters;
import com.dalrolia.common.core.security.SecurityTestSupport;

import java.io.IOException;
import java.net.InetAddress;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SentinelServerSecureSocketFactoryTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Server and client stores, created once in makeStores before any test runs and shared by
	 * every test.
	 */
	private static SecurityTestSupport stores;

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	@BeforeClass
	public static void makeStores() throws Exception {
		stores = new SecurityTestSupport(folder.getRoot());
	}

	@Test
	public void plainFactories() throws Exception {
		SentinelClientSocketFactory client = new SentinelClientSocketFactory("127.0.0.1");
		// Port 0 asks the system for any free port; exchange hands the bound port to the client
		// lambda.
		assertEquals("", exchange(new SentinelServerSocketFactory(LOOPBACK, 10).createServerSocket(0),
				port -> client.createSocket("127.0.0.1", port), () -> null));
	}

	@Test
	public void mutualWithCipherListGivesTheClientCertificate() throws Exception {
		String mutual = SecurityParameters.AUTHENTICATION_MODE_MUTUAL;
		// The server gets the server store then the client store, and the client gets the same
		// pair the other way round.
		final SentinelServerSecureSocketFactory server = new SentinelServerSecureSocketFactory(LOOPBACK, 10,
				parameters(mutual, stores.server, stores.client));
		// Only a server peer presents its own key.
		SentinelClientSecureSocketFactory client = new SentinelClientSecureSocketFactory("127.0.0.1",
				parameters(mutual, stores.client, stores.server));
		client.setPeerType(AbstractSentinelSocketFactory.PEER_TYPE_SERVER);
		// The cipher list is set through a static setter, so the finally block resets it to null;
		// otherwise later tests in the same JVM would keep this single-suite list.
		CipherSuitesReader.setCipherList(new String[] { "TLS_AES_128_GCM_SHA256" });
		try {
			assertEquals("TLS_AES_128_GCM_SHA256", exchange(server.createServerSocket(0),
					port -> client.createSocket("127.0.0.1", port), () -> {
						// The client was built with stores.client as its own store, so the
						// certificate the server read is expected to carry the subject CN=client.
						assertEquals("CN=client", server.getLocalThreadLastReadCertificate().getSubjectX500Principal().getName());
						return null;
					}));
		} finally {
			CipherSuitesReader.setCipherList(null);
		}
	}

	// The server sees the refused handshake as an SSL alert or, when the client has already closed, a broken pipe.
	@Test(expected = IOException.class)
	public void clientWhoseTrustStoreLacksTheServerFailsTheHandshake() throws Exception {
		// Server-only authentication with the server store in both positions; the client below
		// then replaces its trust store with the client store, so the handshake is expected to
		// fail.
		SecurityParameters serverMode = parameters(SecurityParameters.AUTHENTICATION_MODE_SERVER, stores.server, stores.server);
		SentinelClientSecureSocketFactory client = new SentinelClientSecureSocketFactory("127.0.0.1", serverMode);
		client.setPeerType(AbstractSentinelSocketFactory.PEER_TYPE_CLIENT);
		// These setters point the client at a custom PKCS12 trust store file, the client store,
		// opened with the shared test PASSWORD.
		client.setClientTrustStoreType(SentinelClientSocketConstants.SENTINEL_CLIENT_CUSTOM_TRUSTSTORE);
		client.setTrustStoreProviderType("PKCS12");
		client.setTrustStoreFullPath(stores.client.getPath());
		client.setTrustStorePwd(PASSWORD);
		exchange(new SentinelServerSecureSocketFactory(LOOPBACK, 10, serverMode).createServerSocket(0),
				port -> client.createSocket("127.0.0.1", port), () -> null);
	}
}
