/*
 * Single-layer coder: cryptPwd and uncryptPwd pass the password straight through BasicCoder encode
 * and decode, without the Base64 step used by SentinelCrypter. Null input throws
 * IllegalArgumentException.
 */
package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.interfaces.Crypter;
import com.dalrolia.common.core.util.BasicCoder;

public class SentinelV2Crypter implements Crypter {

	public SentinelV2Crypter() {
	}
	
	@Override
	public String cryptPwd(String in) {
		if (in==null) {
			throw new IllegalArgumentException("cannot crypt a null pasword");
		}
		return BasicCoder.encode(in);
	}

	@Override
	public String uncryptPwd(String in) {
		if (in==null) {
			throw new IllegalArgumentException("cannot uncrypt a null pasword");
		}
		return BasicCoder.decode(in);		
	}
}
