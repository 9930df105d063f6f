/*
 * Checks that CircularBufferManager forwards buffered messages to QltServer stubs over local TCP:
 * it holds them while no server listens, sends to a backup host, pauses and resumes, and keeps a
 * message the server refuses. State is observed through getSenderState and the pending count,
 * polled with the shared waitFor because sending runs on the consumer thread. Managers and stub
 * servers made by a test are closed after it.
 */
package com.dalrolia.common.circularbuffer;

import static com.dalrolia.common.circularbuffer.CircularBufferManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.circularbuffer.sender.QltIntlSender;
import com.dalrolia.common.circularbuffer.sender.QltSender;
import com.dalrolia.stubs.qlt.QltServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ForwardingTest {

	private final List<QltServer> servers = new ArrayList<QltServer>();
	private CircularBufferManager manager;

	@After
	public void stop() throws Exception {
		if (manager != null) {
			manager.close();
		}
		for (QltServer s : servers) {
			s.close();
		}
	}

	private QltServer server(int port) throws Exception {
		QltServer s = new QltServer(port, null, null, null, System.out);
		servers.add(s);
		return s;
	}

	/** A port nothing listens on. */
	private static int deadPort() throws IOException {
		// Port 0 lets the system pick a free port; closing the socket when the try ends leaves
		// that port with no listener, so connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	@Test
	public void pendingMessagesWaitForTheServerThenGoInOrder() throws Exception {
		int port = deadPort();
		manager = new CircularBufferManager("fwd", 1000);
		List<String> sent = Arrays.asList("first", "second – ü", "third");
		for (String s : sent) {
			manager.writeMessage(s);
		}
		manager.startWithQltSender(new QltSender("127.0.0.1", port), 20, 0, 0);
		// With no listener the sends fail and the consumer reports an error, yet all three
		// messages stay pending.
		waitFor("error state", () -> manager.getSenderState() == Consumer.SENDER_STATE_ERROR);
		assertEquals(3, manager.getPendingMessagesCount());

		// A server opened later on the same port receives the held messages in write order, the
		// non-ASCII one included.
		QltServer qlt = server(port);
		waitFor("delivery", () -> manager.getPendingMessagesCount() == 0);
		assertEquals(sent, qlt.getMessages());
		waitFor("wait state", () -> manager.getSenderState() == Consumer.SENDER_STATE_WAIT);
	}

	@Test
	public void backupServerTakesMessagesWhilePrimaryIsDown() throws Exception {
		QltServer backup = server(0);
		manager = new CircularBufferManager("fwd", 1000);
		manager.setCharsetName("UTF-8");
		// The primary points at a dead port, so only the backup set just after can take the
		// message.
		manager.startWithQltSender(new QltIntlSender("127.0.0.1", deadPort(), "UTF-8"), 20, 0, 0);
		manager.setServerBKUP("127.0.0.1", backup.getPort());
		manager.writeMessage("to the backup – 日本");
		waitFor("delivery", () -> manager.getPendingMessagesCount() == 0);
		assertEquals(Arrays.asList("to the backup – 日本"), backup.getMessages());
	}

	@Test
	public void stopResumeAndCustomSendMethod() throws Exception {
		QltServer qlt = server(0);
		QltSender sender = new QltSender("127.0.0.1", qlt.getPort());
		manager = new CircularBufferManager("fwd", 1000);
		// a send method that reports every message as not delivered keeps them in the buffer
		manager.start(sender, 20, msg -> true);
		manager.writeMessage("kept");
		Thread.sleep(200);
		assertEquals(1, manager.getPendingMessagesCount());

		// Stopping the consumer lets the send method be swapped and holds new writes until resume.
		manager.consumerStopSending();
		waitFor("stop state", () -> manager.getSenderState() == Consumer.SENDER_STATE_STOP);
		manager.setSendMethod(msg -> {
			sender.sendMessage(msg);
			return false;
		});
		manager.writeMessage("while stopped");
		Thread.sleep(200);
		assertEquals(2, manager.getPendingMessagesCount());
		assertTrue(qlt.getMessages().isEmpty());

		manager.consumerResumeSending();
		waitFor("delivery", () -> manager.getPendingMessagesCount() == 0);
		assertEquals(Arrays.asList("kept", "while stopped"), qlt.getMessages());
	}

	@Test
	public void refusedMessageStaysInTheBuffer() throws Exception {
		try (ServerSocket refusing = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Accepts connections one after another and answers each chunk it reads with the bytes
			// 0, 1, '3', which the test expects the sender to treat as a refusal.
			Thread t = new Thread(() -> {
				try {
					while (true) {
						try (Socket s = refusing.accept()) {
							InputStream in = s.getInputStream();
							while (in.read(new byte[1024]) > 0) {
								s.getOutputStream().write(new byte[] { 0, 1, '3' });
							}
						}
					}
				} catch (IOException closed) {
				}
			});
			// A daemon thread cannot keep the JVM alive; closing the server socket when the try
			// ends makes accept throw and ends the loop.
			t.setDaemon(true);
			t.start();
			manager = new CircularBufferManager("fwd", 1000);
			manager.startWithQltSender(new QltSender("127.0.0.1", refusing.getLocalPort()), 20, 0, 0);
			manager.writeMessage("refused");
			waitFor("error state", () -> manager.getSenderState() == Consumer.SENDER_STATE_ERROR);
			assertEquals(1, manager.getPendingMessagesCount());
		}
	}
}
