/*
 * Encodes passwords in two layers: cryptPwd applies BasicCoder and then Base64. uncryptPwd undoes
 * them in reverse order, so the two must stay mirrored. Null input throws
 * IllegalArgumentException.
 */
package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.interfaces.Crypter;
import com.dalrolia.common.core.util.Base64Tool;
import com.dalrolia.common.core.util.BasicCoder;

public class SentinelCrypter implements Crypter {

	public SentinelCrypter() {
	}
	
	@Override
	public String cryptPwd(String plainPassword) {
		if (plainPassword==null) {
			throw new IllegalArgumentException("cannot crypt a null pasword");
		}
		return Base64Tool.encode(BasicCoder.encode(plainPassword));
	}

	@Override
	public String uncryptPwd(String cryptedPassword) {
		if (cryptedPassword==null) {
			throw new IllegalArgumentException("cannot uncrypt a null pasword");
		}
		return BasicCoder.decode(Base64Tool.decode(cryptedPassword));		
	}
}
