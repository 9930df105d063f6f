/*
 * Stand-in for the QLT server that the circular buffer's senders
 * (circularbuffer.sender.QltSender and QltIntlSender) deliver messages to. That server can't be
 * had; this one is written from the two senders' code only.
 *
 * Frames read, as the senders write them:
 *   type 1: 2 bytes big-endian length (markup + data), '1', data in the platform charset;
 *   type 2: "002", 4 decimal digits giving the option length, the options as length-prefixed CSV
 *           (|len|charset=NAME|len|size=N|), then N data bytes in that charset.
 * Each message is printed on its own line and answered with 3 bytes whose third is '2'
 * (accepted); a frame that can't be decoded is answered with '3' (refused).
 *
 * Usage: QltServer <port> [<keystore> <password> [<keystore type>]]   (with a keystore: TLS)
 */
package com.dalrolia.stubs.qlt;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class QltServer {

	private final ServerSocket server;
	private final PrintStream out;
	private final List<String> messages = new ArrayList<String>();
	private final List<Socket> clients = new ArrayList<Socket>();

	/**
	 * Listens on 127.0.0.1.
	 * @param port port to listen on, 0 for any free one
	 * @param keyStore key store file for TLS, or null for plain TCP
	 * @param password key store (and key) password
	 * @param type key store type, null for the JVM default
	 */
	public QltServer(int port, String keyStore, String password, String type, PrintStream out) throws Exception {
		this.out = out;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		if (keyStore == null) {
			server = new ServerSocket(port, 50, loopback);
		} else {
			KeyStore ks = KeyStore.getInstance(type == null ? KeyStore.getDefaultType() : type);
			try (InputStream in = new FileInputStream(keyStore)) {
				ks.load(in, password.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			server = ctx.getServerSocketFactory().createServerSocket(port, 50, loopback);
		}
		Thread t = new Thread(this::acceptLoop, "qlt-server-" + getPort());
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** @return the messages accepted so far, in arrival order */
	public List<String> getMessages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	/** Stops listening and drops every open connection. */
	public void close() throws IOException {
		server.close();
		synchronized (clients) {
			for (Socket s : clients) {
				s.close();
			}
			clients.clear();
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				synchronized (clients) {
					clients.add(s);
				}
				Thread t = new Thread(() -> serve(s), "qlt-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			OutputStream os = sock.getOutputStream();
			byte[] head = new byte[3];
			while (true) {
				try {
					in.readFully(head);
				} catch (EOFException e) {
					return;
				}
				String message;
				if (head[2] == '1') {
					byte[] data = new byte[(((head[0] & 0xff) << 8) | (head[1] & 0xff)) - 1];
					in.readFully(data);
					message = new String(data);
				} else if (head[0] == '0' && head[1] == '0' && head[2] == '2') {
					byte[] digits = new byte[4];
					in.readFully(digits);
					byte[] opt = new byte[Integer.parseInt(new String(digits, StandardCharsets.US_ASCII))];
					in.readFully(opt);
					Map<String, String> options = parseOptions(new String(opt, StandardCharsets.ISO_8859_1));
					byte[] data = new byte[Integer.parseInt(options.get("size"))];
					in.readFully(data);
					String charset = options.get("charset");
					try {
						message = charset == null ? new String(data) : new String(data, charset);
					} catch (IOException e) {
						os.write(new byte[] { '0', '0', '3' });
						continue;
					}
				} else {
					// unknown frame: its length can't be known, so refuse and drop the connection
					os.write(new byte[] { 0, 1, '3' });
					return;
				}
				synchronized (messages) {
					messages.add(message);
				}
				out.println(message);
				os.write(head[2] == '1' ? new byte[] { 0, 1, '2' } : new byte[] { '0', '0', '2' });
				os.flush();
			}
		} catch (Exception e) {
			if (!server.isClosed()) {
				e.printStackTrace();
			}
		} finally {
			synchronized (clients) {
				clients.remove(s);
			}
		}
	}

	/** Reads the |len|key=value|...| option section of a type 2 frame. */
	static Map<String, String> parseOptions(String csv) {
		Map<String, String> map = new HashMap<String, String>();
		int i = 0;
		while (i + 1 < csv.length()) {
			int sep = csv.indexOf('|', i + 1);
			int len = Integer.parseInt(csv.substring(i + 1, sep));
			String token = csv.substring(sep + 1, sep + 1 + len);
			i = sep + 1 + len;
			int eq = token.indexOf('=');
			if (eq > 0) {
				map.put(token.substring(0, eq), token.substring(eq + 1));
			}
		}
		return map;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1 && args.length != 3 && args.length != 4) {
			System.out.println("usage : QltServer port [keystore password [keystore_type]]");
			return;
		}
		QltServer s = new QltServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null,
				args.length > 1 ? args[2] : null, args.length > 3 ? args[3] : null, System.out);
		System.out.println("QLT server stand-in listening on 127.0.0.1:" + s.getPort()
				+ (args.length > 1 ? " (TLS)" : ""));
		Thread.currentThread().join();
	}
}
