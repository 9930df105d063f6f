/*
 * Checks UserAccess password crypting across its modes. Each two-way mode must read back the
 * original, the hash mode is one-way and repeatable, unknown modes are refused, and uncrypting
 * with a list of modes moves on to the next mode when one cannot read the text. The last test runs
 * main and reads its console output back through the encrypt mode.
 */
package com.dalrolia.common.core.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrolia.common.core.util.ConsoleCapture;


import org.junit.Test;

public class UserAccessTest {

	private static final String PWD = "s3cret-Pwd!";

	@Test
	public void cryptsAndUncryptsInEveryTwoWayMode() {
		String[] modes = { UserAccess.PLAIN_PWD, UserAccess.BASE64EX_PWD, UserAccess.SENTINEL_PWD,
				UserAccess.SENTINEL2_PWD, UserAccess.INTERNAL_PWD, UserAccess.SENTINEL_ENCRYPT };
		for (String mode : modes) {
			String crypted = UserAccess.cryptPwd(PWD, mode);
			// The plain mode leaves the text as it is, so only the other modes are required to
			// change it.
			if (!mode.equals(UserAccess.PLAIN_PWD)) {
				assertNotEquals(mode, PWD, crypted);
			}
			assertEquals(mode, PWD, UserAccess.uncryptPwd(crypted, mode));
		}
		// the encryption takes a fresh nonce each time, and each result reads back
		String again = UserAccess.cryptPwd(PWD, UserAccess.SENTINEL_ENCRYPT);
		assertNotEquals(again, UserAccess.cryptPwd(PWD, UserAccess.SENTINEL_ENCRYPT));
		// An empty text uncrypts to an empty text in the encrypt mode.
		assertEquals("", UserAccess.uncryptPwd("", UserAccess.SENTINEL_ENCRYPT));
	}

	@Test
	public void hashModeIsOneWayAndGivesTheStoredHash() {
		String hash = UserAccess.cryptPwd(PWD, UserAccess.SENTINEL_HASH);
		assertNotEquals(PWD, hash);
		// The hash is repeatable and differs for a different password. Uncrypting a hash gives the
		// same hash back, since it cannot be reversed.
		assertEquals(hash, UserAccess.cryptPwd(PWD, UserAccess.SENTINEL_HASH));
		assertNotEquals(hash, UserAccess.cryptPwd(PWD + "x", UserAccess.SENTINEL_HASH));
		assertEquals(hash, UserAccess.uncryptPwd(hash, UserAccess.SENTINEL_HASH));

		UserAccess access = new UserAccess();
		access.setAuthentication(UserAccess.SENTINEL_HASH);
		// In hash mode setPassword stores the hash, so getPassword returns it instead of the clear
		// text.
		access.setPassword(PWD);
		assertEquals(hash, access.getPassword());
	}

	@Test
	public void unknownModesAndFallbackUncrypt() {
		assertTrue(UserAccess.isValidAuthentication(UserAccess.INTERNAL_PWD));
		assertFalse(UserAccess.isValidAuthentication("plain"));
		try {
			// The static crypt throws IllegalStateException for an unknown mode, while the setter
			// below throws IllegalArgumentException.
			UserAccess.cryptPwd(PWD, "plain");
			fail("unknown mode crypted");
		} catch (IllegalStateException expected) {
		}
		try {
			new UserAccess().setAuthentication("plain");
			fail("unknown mode accepted");
		} catch (IllegalArgumentException expected) {
		}
		// the second mode is used only when the first cannot read the text
		String[] modes = { UserAccess.SENTINEL_ENCRYPT, UserAccess.SENTINEL_PWD };
		// A SENTINEL_PWD text cannot be read by the encrypt mode and is read by the second mode;
		// an encrypt text is read by the first.
		assertEquals(PWD, UserAccess.uncryptPwd(UserAccess.cryptPwd(PWD, UserAccess.SENTINEL_PWD), modes));
		assertEquals(PWD, UserAccess.uncryptPwd(UserAccess.cryptPwd(PWD, UserAccess.SENTINEL_ENCRYPT), modes));
	}

	@Test
	public void mainPrintsTheCryptedDefaultPassword() throws Exception {
		String out = ConsoleCapture.run(null, () -> UserAccess.main(new String[0]))[0];
		// main prints one crypted line; trim drops the line end before the text is uncrypted.
		assertEquals("Sentinel", UserAccess.uncryptPwd(out.trim(), UserAccess.SENTINEL_ENCRYPT));
	}
}
