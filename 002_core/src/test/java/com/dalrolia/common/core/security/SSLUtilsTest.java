/*
 * Checks that storeServerCertificates saves the chain an HTTPS server presents into a PKCS12 file.
 * It then checks that, after useServerCertificatesFileStore, the Sentinel client socket factory
 * trusts that file. The saved file is the only way the client can trust the server, because the
 * client parameters name the client store as the trust store. The SENTINEL_ properties are saved
 * at the start of the test and put back afterwards.
 */
package com.dalrolia.common.core.security;

import static com.dalrolia.common.core.security.SecurityTestSupport.PASSWORD;
import static com.dalrolia.common.core.security.SecurityTestSupport.exchange;
import static com.dalrolia.common.core.security.SecurityTestSupport.load;
import static com.dalrolia.common.core.security.SecurityTestSupport.parameters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.security.factory.SentinelClientSecureSocketFactory;
import com.dalrolia.common.core.security.factory.SentinelServerSecureSocketFactory;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SSLUtilsTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Properties saved before the test and reset by restore.
	 */
	private static final String[] PROPERTIES = { "SENTINEL_PEER_TYPE", "SENTINEL_CLIENT_TRUSTSTORE_TYPE",
			"SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_TYPE", "SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PATH",
			"SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PWD" };

	private final Map<String, String> saved = new HashMap<String, String>();

	@After
	public void restore() {
		for (String name : PROPERTIES) {
			// A property with no saved value is cleared, because System.setProperty rejects null.
			if (saved.get(name) == null) {
				System.clearProperty(name);
			} else {
				System.setProperty(name, saved.get(name));
			}
		}
	}

	@Test
	public void storedServerChainLetsTheSentinelClientTrustTheServer() throws Exception {
		// The values are saved before anything runs, so restore puts back what was there before
		// the test.
		for (String name : PROPERTIES) {
			saved.put(name, System.getProperty(name));
		}
		SecurityTestSupport stores = new SecurityTestSupport(folder.getRoot());
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		// The HTTPS server presents the key from server.p12.
		https.setHttpsConfigurator(new HttpsConfigurator(SecurityTestSupport.context(stores.server, stores.server)));
		https.createContext("/", exchange -> {
			// 204 with length -1 sends no body, so the fetch needs only the handshake and one
			// request.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		https.start();
		// This local variable named saved hides the field; inside this method, saved is the output
		// file.
		File saved = new File(folder.getRoot(), "saved.p12");
		try {
			assertTrue(SSLUtils.storeServerCertificates("https://127.0.0.1:" + https.getAddress().getPort() + "/",
					saved.getPath(), PASSWORD));
		} finally {
			https.stop(0);
		}
		// The server's certificate must be stored under the alias server0.
		assertEquals(load(stores.server).getCertificate("server"), load(saved).getCertificate("server0"));

		// The client peer trusts the saved chain only: its own parameters trust the client key.
		assertTrue(SSLUtils.useServerCertificatesFileStore(saved.getPath(), "PKCS12", PASSWORD, false));
		String serverMode = SecurityParameters.AUTHENTICATION_MODE_SERVER;
		SentinelServerSecureSocketFactory server = new SentinelServerSecureSocketFactory(loopback, 10,
				parameters(serverMode, stores.server, stores.server));
		SentinelClientSecureSocketFactory client = new SentinelClientSecureSocketFactory("127.0.0.1",
				parameters(serverMode, stores.client, stores.client));
		// The exchange completes only if the client trusts the server's certificate from the saved
		// file; a failed handshake throws out of exchange.
		exchange(server.createServerSocket(0), port -> client.createSocket("127.0.0.1", port), () -> null);
	}
}
