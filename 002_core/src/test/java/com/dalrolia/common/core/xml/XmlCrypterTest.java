package com.dalrolia.common.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import com.dalrolia.common.core.connection.Base64ExCrypter;
import com.dalrolia.common.core.connection.SentinelCrypter;

public class XmlCrypterTest {

	@Test
	public void encryptThenDecryptGivesTheValueBack() {
		String encoded = new XmlCrypter("s3cret pass").encrypt();
		assertNotEquals("s3cret pass", encoded);
		XmlCrypter back = new XmlCrypter();
		back.decrypt(encoded);
		assertEquals("s3cret pass", back.getValue());
	}

	@Test
	public void passwordCryptersRoundTrip() {
		SentinelCrypter sentinel = new SentinelCrypter();
		assertEquals("abc", sentinel.uncryptPwd(sentinel.cryptPwd("abc")));
		Base64ExCrypter base64 = new Base64ExCrypter();
		assertEquals("YWJj", base64.cryptPwd("abc"));
		assertEquals("pässwörd", base64.uncryptPwd(base64.cryptPwd("pässwörd")));
	}
}
