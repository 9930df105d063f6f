/*
 * Exercises CircularBufferManager over in-memory and file-backed buffers: order across
 * wrap-around, blocking and failing writes, charsets, reopening a file, fill rates and resizing.
 * Messages are sent by a consumer thread that start launches, so each test polls with waitFor
 * rather than checking right after a write. Every manager made through keep is closed after its
 * test, which also stops its consumer. The expected numbers rely on a record taking its text's
 * bytes plus a 10-byte header, so each numbered message fills 15 bytes.
 */
package com.dalrolia.common.circularbuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrolia.common.circularbuffer.exception.BufferOverflowException;
import com.dalrolia.common.circularbuffer.exception.CircularBufferException;
import com.dalrolia.common.circularbuffer.interfaces.MessageSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CircularBufferManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Synchronized because the consumer thread adds to it while the test thread reads its size.
	 */
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final List<CircularBufferManager> opened = new ArrayList<CircularBufferManager>();

	/** Collects every message; false tells the consumer it was delivered. */
	private final MessageSender collector = msg -> !received.add(msg);

	@After
	public void closeAll() throws Exception {
		for (CircularBufferManager m : opened) {
			m.close();
		}
	}

	private CircularBufferManager keep(CircularBufferManager m) {
		opened.add(m);
		return m;
	}

	/**
	 * Polls the condition every 20 ms and fails the test after 10 seconds; static so
	 * ForwardingTest can share it.
	 */
	static void waitFor(String what, java.util.function.BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Gives msg-a, msg-b and so on, each five characters long and so a 15-byte record.
	 */
	private static List<String> numbered(int n) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			l.add("msg-" + (char) ('a' + i));
		}
		return l;
	}

	@Test
	public void memoryBufferGivesMessagesBackInOrderAcrossWrapAround() throws Exception {
		// 100 bytes hold six 15-byte records: twenty messages wrap the buffer three times and each
		// write past the sixth waits for the consumer to free room
		CircularBufferManager m = keep(new CircularBufferManager("mem", 100));
		m.start(null, 5, collector);
		List<String> sent = numbered(20);
		for (String s : sent) {
			m.writeMessage(s);
		}
		waitFor("all messages", () -> received.size() == 20);
		assertEquals(sent, received);
		assertEquals(0, m.getPendingMessagesCount());
		assertTrue(m.isBufferFileEmpty());
		// With 100 bytes the writer turns back to zero once a further 15-byte record would pass
		// the end, so only 90 bytes are used: 300 bytes written leave it at 300 % 90 = 30.
		assertEquals(20 * 15 % 90, m.getWritePosition());
	}

	@Test
	public void charsetSetByNameIsKeptOverTheDefaultOne() throws Exception {
		CircularBufferManager m = keep(new CircularBufferManager("mem", 100));
		m.setCharsetName("ISO-8859-1");
		m.setDefaultCharsetName("UTF-8");
		// 'café' is four bytes in ISO-8859-1 but five in UTF-8, so reading 'next' intact right
		// after it shows the record length and the decoding used the same charset.
		m.writeMessage("café");
		m.writeMessage("next");
		m.start(null, 5, collector);
		waitFor("both messages", () -> received.size() == 2);
		assertEquals(Arrays.asList("café", "next"), received);
	}

	@Test
	public void blockingWriteWaitsUntilReadFreesRoom() throws Exception {
		CircularBufferManager m = keep(new CircularBufferManager("mem", 100));
		for (String s : numbered(6)) {
			m.writeMessage(s);
		}
		Thread writer = new Thread(() -> {
			try {
				m.writeMessage("msg-z");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		writer.start();
		// Gives the writer 300 ms to block on the full buffer; a write that returned at once would
		// end the thread.
		writer.join(300);
		assertTrue("a write into a full buffer waits", writer.isAlive());
		assertEquals(6, m.getPendingMessagesCount());
		// Starting the consumer frees room, which must wake the waiting writer.
		m.start(null, 5, collector);
		writer.join(5000);
		assertFalse(writer.isAlive());
		waitFor("all messages", () -> received.size() == 7);
		assertEquals("msg-z", received.get(6));
	}

	@Test
	public void interruptedWriteIntoAFullBufferFails() throws Exception {
		CircularBufferManager m = keep(new CircularBufferManager("mem", 100));
		for (String s : numbered(6)) {
			m.writeMessage(s);
		}
		// The interrupt flag is set before the write, so waiting for room in the full buffer fails
		// at once.
		Thread.currentThread().interrupt();
		try {
			m.writeMessage("msg-z");
			fail("the message was not written");
		} catch (CircularBufferException e) {
			// Checks the write left the flag set, and clears it so it cannot reach later tests on
			// this thread.
			assertTrue(Thread.interrupted());
		}
		assertEquals(6, m.getPendingMessagesCount());
	}

	@Test
	public void fileBufferReopenedKeepsPendingMessagesAndPositions() throws Exception {
		// The sub directory does not exist yet; the reopening below shows the buffer is stored
		// under this name with .dat appended.
		String file = tmp.getRoot() + "/sub/buffer";
		CircularBufferManager first = new CircularBufferManager("file", false, file, 1000, false);
		for (String s : numbered(3)) {
			first.writeMessage(s);
		}
		first.close();

		CircularBufferManager m = keep(new CircularBufferManager("file", file + ".dat"));
		assertEquals(3, m.getPendingMessagesCount());
		assertEquals(0, m.getReadPosition());
		// Three 15-byte records end at 45 while the reader is still at the start.
		assertEquals(45, m.getWritePosition());
		m.start(null, 5, collector);
		waitFor("all messages", () -> received.size() == 3);
		assertEquals(numbered(3), received);
		// The read position moves on only once delivery is committed, so wait for the pending
		// count before checking it.
		waitFor("commit", () -> m.getPendingMessagesCount() == 0);
		assertEquals(45, m.getReadPosition());
	}

	@Test
	public void ratesAndResize() throws Exception {
		CircularBufferManager m = keep(new CircularBufferManager("file", true, tmp.getRoot() + "/r", 1000, false));
		m.writeMessage("12345678901234567890"); // 30 bytes with its header
		// Rates are percentages of the buffer size: 30 of 1000 bytes gives 3.0, leaving 97.0.
		assertEquals(3.0, m.getRateAvailableForReading(), 0);
		assertEquals(97.0, m.getRateSpaceLeft(), 0);

		// growing keeps the pending message where it is
		m.resize(2000);
		assertEquals(1, m.getPendingMessagesCount());
		assertEquals(1.5, m.getRateAvailableForReading(), 0);
		try {
			m.resize(500);
			fail("a buffer holding messages can't shrink");
		} catch (CircularBufferException e) {
			assertEquals(1, m.getPendingMessagesCount());
		}
		m.start(null, 5, collector);
		waitFor("delivery", () -> m.getPendingMessagesCount() == 0);
		// shrinking an empty buffer starts it afresh
		m.resize(500);
		assertEquals(0, m.getWritePosition());
		assertEquals(100.0, m.getRateSpaceLeft(), 0);
		m.writeMessage("after resize");
		waitFor("delivery", () -> received.size() == 2);
		assertEquals(Arrays.asList("12345678901234567890", "after resize"), received);
	}

	@Test
	public void rateAfterTheWriterWrappedCountsOnlyWrittenBytes() throws Exception {
		// the first two messages are delivered, later ones are refused and stay pending
		CircularBufferManager m = keep(new CircularBufferManager("mem", 100));
		for (String s : numbered(6)) {
			m.writeMessage(s);
		}
		// Delivers while fewer than two are received and refuses later ones by returning true, so
		// the reader stops at 2 × 15 = 30.
		m.start(null, 5, msg -> received.size() >= 2 || !received.add(msg));
		waitFor("two deliveries", () -> m.getReadPosition() == 30);
		m.writeMessage("msg-z");
		// 60 bytes from 30 to the old end at 90, then 15 from the start
		assertEquals(15, m.getWritePosition());
		// 75 pending bytes out of 100 give 75.0.
		assertEquals(75.0, m.getRateAvailableForReading(), 0);
	}

	@Test
	public void reopeningAnEmptyFileWithATooSmallSizeFails() throws Exception {
		String file = tmp.getRoot() + "/small";
		new CircularBufferManager("file", false, file, 1000, false).close();
		try {
			// The test expects the CircularBufferException here to wrap an
			// IllegalArgumentException for a size of 40 on a file made with 1000.
			new CircularBufferManager("file", false, file + ".dat", 40, false);
			fail("size 40 is refused");
		} catch (CircularBufferException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}

	@Test
	public void writeErrors() throws Exception {
		CircularBufferManager m = keep(new CircularBufferManager("file", true, tmp.getRoot() + "/e", 100, false));
		char[] big = new char[41]; // 51 bytes with its header, over half the buffer
		Arrays.fill(big, 'x');
		try {
			m.writeMessage(new String(big));
			fail("message longer than half the buffer");
		} catch (CircularBufferException e) {
			// A message that is too long is refused with the parent type, not as an overflow, so
			// callers can tell it apart from a full buffer.
			assertFalse(e instanceof BufferOverflowException);
		}
		for (String s : numbered(6)) {
			m.writeMessage(s);
		}
		try {
			m.writeMessage("msg-z");
			fail("non-blocking write into a full buffer");
		} catch (BufferOverflowException e) {
			assertEquals(6, m.getPendingMessagesCount());
		}
	}
}
