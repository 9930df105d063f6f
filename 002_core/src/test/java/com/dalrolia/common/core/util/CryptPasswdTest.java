package com.dalrolia.common.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.connection.UserAccess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CryptPasswdTest {

	/** Runs the tool; gives its stdout and stderr. */
	private static String[] run(String... args) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ByteArrayOutputStream e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			CryptPasswd.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString().trim(), e.toString() };
	}

	@Test
	public void printsThePasswordCryptedInTheGivenOrDefaultMode() {
		String[] res = run("secret");
		assertEquals("secret", UserAccess.uncryptPwd(res[0], UserAccess.SENTINEL_ENCRYPT));
		res = run(" secret ", "SENTINELV2");
		assertEquals("secret", UserAccess.uncryptPwd(res[0], UserAccess.SENTINEL2_PWD));
		assertEquals("", res[1]);
	}

	@Test
	public void nonAsciiPasswordsComeBackUnchangedAndAsciiCodingStays() {
		assertEquals("café", UserAccess.uncryptPwd(run("café", "SENTINEL")[0], UserAccess.SENTINEL_PWD));
		assertEquals("pässwörd", UserAccess.uncryptPwd(run("pässwörd", "SENTINELV2")[0], UserAccess.SENTINEL2_PWD));
		assertEquals("BBFgxzFBn", BasicCoder.encode("abc"));
	}

	@Test
	public void helpAndUnknownModePrintUsage() {
		for (String[] args : new String[][] { {}, { "-help" }, { "secret", "plain" } }) {
			String[] res = run(args);
			assertEquals("", res[0]);
			assertTrue(res[1], res[1].contains("usage:"));
		}
	}
}
