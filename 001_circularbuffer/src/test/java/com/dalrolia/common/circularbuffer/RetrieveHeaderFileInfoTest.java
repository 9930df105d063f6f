/*
 * Runs RetrieveHeaderFileInfo's main on a buffer file written by CircularBufferManager and checks
 * the text it prints.
 */
package com.dalrolia.common.circularbuffer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RetrieveHeaderFileInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Swapping System.out captures what main prints; finally restores the old stream even if
		// main throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			RetrieveHeaderFileInfo.main(args);
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	@Test
	public void printsHeaderAndNextMessage() throws Exception {
		String file = tmp.getRoot() + "/buffer";
		CircularBufferManager m = new CircularBufferManager("file", false, file, 1000, false);
		m.writeMessage("first");
		m.writeMessage("second");
		m.close();

		String out = run(file + ".dat");
		// 'first' and 'second' take 15 and 16 bytes with their 10-byte headers, so the writer is
		// at 31.
		assertTrue(out, out.contains("Position reader = 0\nPosition writer = 31\n"));
		assertTrue(out, out.contains("Number of messages remain to read = 2\n"));
		assertFalse(out, out.contains("Next message"));

		// The name without .dat is accepted too, and -full adds the next record and the file
		// header.
		out = run(file, "-full");
		assertTrue(out, out.contains("Next message to read = 000000005:first\n"));
		assertTrue(out, out.contains("Header = Circular buffer file version"));

		assertTrue(run().contains("usage : RetrieveHeaderFileInfo"));
	}
}
