package com.dalrolia.common.core.security;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Key stores for the socket tests, made with the JDK's keytool in a test's temporary folder:
 * server.p12 and client.p12 each hold one key pair with its self-signed certificate. A store
 * used as a trust store trusts the certificate of its key entry. exchange() runs one connection
 * through a server socket.
 */
public class SecurityTestSupport {

	public static final String PASSWORD = "changeit";

	public final File server;
	public final File client;

	public SecurityTestSupport(File dir) throws Exception {
		server = keyPair(dir, "server");
		client = keyPair(dir, "client");
	}

	private static File keyPair(File dir, String name) throws Exception {
		File file = new File(dir, name + ".p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-keyalg", "EC", "-alias", name, "-dname", "CN=" + name,
				"-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
				"-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		return file;
	}

	/** SSL on, TLS, with the given mode, key store and trust store. */
	public static SecurityParameters parameters(String mode, File keyStore, File trustStore) {
		SecurityParameters parameters = new SecurityParameters();
		parameters.setSSLActivated(true);
		parameters.setSSLProtocolVersion("TLS");
		parameters.setSSLAuthenticationMode(mode);
		parameters.setSSLKeyStoreType("PKCS12");
		parameters.setSSLKeyStoreFileName(keyStore.getPath());
		parameters.setSSLKeyStorePassword(PASSWORD);
		parameters.setSSLServerKeyPassword(PASSWORD);
		parameters.setSSLTrustStoreType("PKCS12");
		parameters.setSSLTrustStoreFileName(trustStore.getPath());
		parameters.setSSLTrustStorePassword(PASSWORD);
		return parameters;
	}

	/** A context with the key of keyStore (none if null), trusting trustStore. */
	public static SSLContext context(File keyStore, File trustStore) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore == null ? null : load(keyStore), PASSWORD.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(load(trustStore));
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	public static KeyStore load(File file) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(file)) {
			store.load(in, PASSWORD.toCharArray());
		}
		return store;
	}

	public interface Connector {
		Socket connect(int port) throws IOException;
	}

	/**
	 * A client thread connects, writes 42 and reads until the server closes. This thread accepts,
	 * reads the 42 and runs afterRead before closing. Returns the client's cipher suite ("" if plain).
	 */
	public static String exchange(final ServerSocket server, final Connector client, Callable<?> afterRead)
			throws Exception {
		server.setSoTimeout(10000);
		FutureTask<String> task = new FutureTask<String>(() -> {
			try (Socket socket = client.connect(server.getLocalPort())) {
				socket.setSoTimeout(10000);
				socket.getOutputStream().write(42);
				socket.getOutputStream().flush();
				assertEquals(-1, socket.getInputStream().read());
				return socket instanceof SSLSocket ? ((SSLSocket) socket).getSession().getCipherSuite() : "";
			}
		});
		new Thread(task).start();
		try (ServerSocket listening = server; Socket accepted = server.accept()) {
			accepted.setSoTimeout(10000);
			assertEquals(42, accepted.getInputStream().read());
			afterRead.call();
		}
		return task.get(10, TimeUnit.SECONDS);
	}
}
