/*
 * Implements the Crypter contract as an identity mapping. Both directions return the given
 * password unchanged, so uncryptPwd(cryptPwd(p)) yields p, and null input throws
 * IllegalArgumentException.
 */
package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.interfaces.Crypter;

public class PlainCrypter implements Crypter {

	public PlainCrypter() {
	}
	
	@Override
	public String cryptPwd(String plainPassword) {
		if (plainPassword==null) {
			throw new IllegalArgumentException("cannot crypt a null pasword");
		}
		return plainPassword;
	}

	@Override
	public String uncryptPwd(String cryptedPassword) {
		if (cryptedPassword==null) {
			throw new IllegalArgumentException("cannot uncrypt a null pasword");
		}
		return cryptedPassword;
	}

}
