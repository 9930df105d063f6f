/*
 * Checks that XmlCrypter's encrypt output differs from the plain value, and that a fresh instance
 * given only that output decrypts it back to the original.
 */
package com.dalrolia.common.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class XmlCrypterTest {

	@Test
	public void encryptThenDecryptGivesTheValueBack() {
		String encoded = new XmlCrypter("s3cret pass").encrypt();
		assertNotEquals("s3cret pass", encoded);
		XmlCrypter back = new XmlCrypter();
		back.decrypt(encoded);
		assertEquals("s3cret pass", back.getValue());
	}
}
