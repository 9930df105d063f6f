package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.interfaces.Crypter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * One-way crypter: the password becomes the Base64 text of its SHA-256 digest. A hash cannot be
 * uncrypted, so uncryptPwd gives back the stored hash as is (UserAccess hands it out for this mode).
 */
public class SentinelHasher implements Crypter {

	public SentinelHasher() {
	}

	@Override
	public String cryptPwd(String plainPassword) {
		if (plainPassword==null) {
			throw new IllegalArgumentException("cannot crypt a null pasword");
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return Base64.getEncoder().encodeToString(md.digest(plainPassword.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	@Override
	public String uncryptPwd(String hashedPassword) {
		return hashedPassword;
	}
}
