/*
 * Creates SSOToken and DbSsoToken strings for a user and reads them back to check user, domain,
 * validity and expiry. DbSsoToken's validity depends on a timeout taken from a system property
 * when isValid runs. One test therefore sets that property around its isValid calls and clears it
 * afterward, so other tests see no leftover value.
 */
package com.dalrolia.common.core.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * SSOToken and DbSsoToken: made for a user, read back and checked.
 */
public class SSOTokenTest {

	private static final String TIMEOUT = "dashboard.ssotoken.timeout";

	@Test
	public void ssoTokenIsValidForItsUserUntilItsLifeEnds() throws Exception {
		String token = SSOToken.createToken("alice");
		SSOToken read = new SSOToken(token);
		assertTrue(read.isValidToken("alice"));
		assertFalse(read.isValidToken("bob"));
		// Without a life time argument the token lasts one hour: 60 * 60 * 1000 = 3,600,000 ms.
		assertEquals(60 * 60 * 1000, read.getLifeTimeMillis());

		// A token made with a life of 1 is no longer valid after the 20 ms sleep.
		SSOToken shortLived = new SSOToken(SSOToken.createToken("alice", 1));
		Thread.sleep(20);
		assertFalse(shortLived.isValidToken("alice"));
	}

	@Test
	public void dbSsoTokenPlainAndEncrypted() throws Exception {
		DbSsoToken plain = DbSsoToken.extractTokenInfos(DbSsoToken.createToken("alice", "corp", false), false);
		assertEquals("alice", plain.getUser());
		assertEquals("corp", plain.getDomain());

		String token = DbSsoToken.createToken("alice", "corp", true);
		// In encrypted form the user name does not appear in the token text, yet the reader still
		// recovers user and domain.
		assertFalse(token.contains("alice"));
		DbSsoToken read = DbSsoToken.extractTokenInfos(token, true);
		assertEquals("alice", read.getUser());
		assertEquals("corp", read.getDomain());
		assertNotEquals(0, read.getTimestamp());
		assertTrue(read.isValid());

		// Malformed token texts give null rather than a token.
		assertNull(DbSsoToken.extractTokenInfos("|corp|alice", false));
		assertNull(DbSsoToken.extractTokenInfos("|corp|alice|soon", false));
	}

	@Test
	public void dbSsoTokenExpiresAfterTheConfiguredTimeout() throws Exception {
		DbSsoToken read = DbSsoToken.extractTokenInfos(DbSsoToken.createToken("alice", "corp", false), false);
		Thread.sleep(20);
		// The property is set after the token was made, so each isValid call uses the current
		// value: 5 marks the 20 ms old token as expired, and 60000 makes it valid again.
		System.setProperty(TIMEOUT, "5");
		try {
			assertFalse(read.isValid());
			System.setProperty(TIMEOUT, "60000");
			assertTrue(read.isValid());
		} finally {
			// Cleared in finally so that later tests see no timeout left over from this one.
			System.clearProperty(TIMEOUT);
		}
	}
}
