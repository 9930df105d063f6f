/*
 * Sends messages through QltSender and QltIntlSender to a QltServer stub and checks what it
 * received, over plain TCP and over TLS. Once per class, keytool builds a self-signed PKCS12 key
 * store for the server and a trust store holding its certificate. open registers each sender to be
 * closed after the test and, for TLS, points it at that trust store. The last test checks that TLS
 * with no custom trust store delivers nothing off Windows.
 */
package com.dalrolia.common.circularbuffer.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalrolia.common.circularbuffer.sender.interfaces.Sender;
import com.dalrolia.common.core.security.factory.SentinelClientSocketConstants;
import com.dalrolia.stubs.qlt.QltServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QltSenderTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String PWD = "changeit";
	private static String keyStore;
	private static String trustStore;

	private QltServer server;
	private final List<Sender> senders = new ArrayList<Sender>();

	@BeforeClass
	public static void makeKeyStores() throws Exception {
		keyStore = new File(tmp.getRoot(), "server.p12").getPath();
		trustStore = new File(tmp.getRoot(), "trust.p12").getPath();
		String cert = new File(tmp.getRoot(), "server.cer").getPath();
		keytool("-genkeypair", "-alias", "qlt", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore, "-storepass", PWD, "-keypass", PWD);
		keytool("-exportcert", "-alias", "qlt", "-keystore", keyStore, "-storepass", PWD, "-file", cert);
		keytool("-importcert", "-noprompt", "-alias", "qlt", "-file", cert, "-storetype", "PKCS12",
				"-keystore", trustStore, "-storepass", PWD);
	}

	/**
	 * Runs the JDK's own keytool; errors join the same stream, which is read fully before waitFor
	 * so a full pipe cannot stall it, and shown if the exit code is not 0.
	 */
	private static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/keytool");
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
	}

	@After
	public void stop() throws Exception {
		for (Sender s : senders) {
			s.close();
		}
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Generic so the caller keeps the sender's own type; every sender added here is closed in stop
	 * even if the test fails.
	 */
	private <T extends Sender> T open(T sender, boolean tls) {
		senders.add(sender);
		if (tls) {
			sender.enableSSL("TLSv1.2");
			sender.setClientTrustStoreType(SentinelClientSocketConstants.SENTINEL_CLIENT_CUSTOM_TRUSTSTORE);
			sender.setTrustStoreProviderType("PKCS12");
			sender.setTrustStoreFullPath(trustStore);
			sender.setTrustStorePwd(PWD);
		}
		return sender;
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}

	@Test
	public void typeOneFrameOverPlainTcp() throws Exception {
		server = new QltServer(0, null, null, null, System.out);
		QltSender s = open(new QltSender("127.0.0.1", server.getPort()), false);
		// over 255 bytes the length takes both bytes of the frame head
		List<String> sent = Arrays.asList("hello", repeat("0123456789", 30), "héllo wörld");
		for (String m : sent) {
			s.sendMessage(m);
		}
		assertEquals(sent, server.getMessages());
	}

	@Test
	public void typeTwoFrameWithCharsetAndSizeOverPlainTcp() throws Exception {
		server = new QltServer(0, null, null, null, System.out);
		QltIntlSender s = open(new QltIntlSender("127.0.0.1", server.getPort(), "UTF-8"), false);
		s.sendMessage("Grüße – 日本語");
		// The charset changes between sends, and the test expects each frame to be decoded with
		// the charset in force when it was sent.
		s.setCharsetName("ISO-8859-1");
		s.sendMessage("déjà vu");
		// 400 ü take 400 bytes in ISO-8859-1, so the length again needs both bytes of the frame
		// head.
		s.sendMessage(repeat("ü", 400));
		assertEquals(Arrays.asList("Grüße – 日本語", "déjà vu", repeat("ü", 400)), server.getMessages());
	}

	@Test
	public void bothFramesOverTlsWithCustomTrustStore() throws Exception {
		server = new QltServer(0, keyStore, PWD, "PKCS12", System.out);
		open(new QltSender("127.0.0.1", server.getPort()), true).sendMessage("type one über TLS");
		// UTF-16 checks a charset with several bytes per character in the type two frame.
		open(new QltIntlSender("127.0.0.1", server.getPort(), "UTF-16"), true).sendMessage("type two über TLS");
		assertEquals(Arrays.asList("type one über TLS", "type two über TLS"), server.getMessages());
	}

	@Test
	public void tlsWithTheDefaultClientTrustStoreIsNotDeliveredOffWindows() throws Exception {
		// with no client trust store type the Windows root store is used
		Assume.assumeFalse(System.getProperty("os.name").startsWith("Windows"));
		server = new QltServer(0, keyStore, PWD, "PKCS12", System.out);
		// Opened without the custom trust store and then given TLS alone, so the sender keeps its
		// default store type.
		QltSender s = open(new QltSender("127.0.0.1", server.getPort()), false);
		s.enableSSL("TLSv1.2");
		try {
			s.sendMessage("no store");
			fail("Windows-ROOT store does not exist here");
		} catch (Exception expected) {
		}
		assertEquals(0, server.getMessages().size());
	}
}
