/*
 * Runs the CryptPasswd command line through ConsoleCapture and decrypts what it prints with
 * UserAccess.uncryptPwd. This proves the round trip in the default mode, in named modes and with
 * non-ASCII input. Bad arguments are expected to print usage on stderr and nothing on stdout.
 */
package com.dalrolia.common.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.connection.UserAccess;

import org.junit.Test;

public class CryptPasswdTest {

	/** Runs the tool; gives its stdout and stderr. */
	private static String[] run(String... args) throws Exception {
		// System.in is left alone. Only stdout is trimmed, which drops the line end so the printed
		// text can be decrypted as is.
		String[] res = ConsoleCapture.run(null, () -> CryptPasswd.main(args));
		return new String[] { res[0].trim(), res[1] };
	}

	@Test
	public void printsThePasswordCryptedInTheGivenOrDefaultMode() throws Exception {
		String[] res = run("secret");
		// With no mode argument the output decrypts under SENTINEL_ENCRYPT.
		assertEquals("secret", UserAccess.uncryptPwd(res[0], UserAccess.SENTINEL_ENCRYPT));
		// The spaces around the password are dropped, since the decrypted text is plain secret.
		res = run(" secret ", "SENTINELV2");
		assertEquals("secret", UserAccess.uncryptPwd(res[0], UserAccess.SENTINEL2_PWD));
		assertEquals("", res[1]);
	}

	@Test
	public void nonAsciiPasswordsComeBackUnchangedAndAsciiCodingStays() throws Exception {
		assertEquals("café", UserAccess.uncryptPwd(run("café", "SENTINEL")[0], UserAccess.SENTINEL_PWD));
		assertEquals("pässwörd", UserAccess.uncryptPwd(run("pässwörd", "SENTINELV2")[0], UserAccess.SENTINEL2_PWD));
		// A fixed expected output for ASCII input, so any change in BasicCoder's coding shows up
		// here.
		assertEquals("BBFgxzFBn", BasicCoder.encode("abc"));
	}

	@Test
	public void helpAndUnknownModePrintUsage() throws Exception {
		// No arguments, -help, and an unknown mode all lead to the usage text.
		for (String[] args : new String[][] { {}, { "-help" }, { "secret", "plain" } }) {
			String[] res = run(args);
			assertEquals("", res[0]);
			assertTrue(res[1], res[1].contains("usage:"));
		}
	}
}
