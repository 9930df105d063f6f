package com.dalrolia.common.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Test helper: runs a command-line tool's main with the console redirected.
 */
public class ConsoleCapture {

	public interface Main {
		void run() throws Exception;
	}

	/**
	 * @param stdin what the tool reads on System.in, null to leave System.in as it is
	 * @return what the tool wrote on System.out and on System.err
	 */
	public static String[] run(String stdin, Main main) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ByteArrayOutputStream e = new ByteArrayOutputStream();
		if (stdin != null) {
			System.setIn(new ByteArrayInputStream(stdin.getBytes()));
		}
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			main.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString(), e.toString() };
	}
}
