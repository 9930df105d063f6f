/*
 * Stand-in for com.dalrolia.tools.transform.TransformManager, the maker's string transform library,
 * which no registry serves. It holds only what the core calls (connection/SentinelEncrypter):
 * getInstance(), TYPE_BETTER, transform(String, type) and untransform(String, type).
 * transform encrypts the UTF-8 text with AES/GCM under a key built into this class and a random
 * nonce, and gives the nonce and cipher text as Base64; untransform reverses it and throws on
 * text that was not made by transform.
 */
package com.dalrolia.tools.transform;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TransformManager {

	/** The only transform this stand-in serves. */
	public static final int TYPE_BETTER = 1;

	private static final int NONCE_LENGTH = 12;

	private static final int TAG_BITS = 128;

	private static final TransformManager INSTANCE = new TransformManager();

	private final SecretKeySpec key;

	private final SecureRandom random = new SecureRandom();

	private TransformManager() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(TransformManager.class.getName().getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(digest, 0, 16, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static TransformManager getInstance() {
		return INSTANCE;
	}

	public String transform(String in, int type) throws Exception {
		checkType(type);
		byte[] nonce = new byte[NONCE_LENGTH];
		random.nextBytes(nonce);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, nonce));
		byte[] sealed = cipher.doFinal(in.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(nonce.length + sealed.length)
				.put(nonce).put(sealed).array());
	}

	public String untransform(String in, int type) throws Exception {
		checkType(type);
		byte[] all = Base64.getDecoder().decode(in);
		if (all.length < NONCE_LENGTH) {
			throw new IllegalArgumentException("not a transformed text");
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, all, 0, NONCE_LENGTH));
		byte[] plain = cipher.doFinal(all, NONCE_LENGTH, all.length - NONCE_LENGTH);
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static void checkType(int type) {
		if (type != TYPE_BETTER) {
			throw new IllegalArgumentException("unknown transform type " + type);
		}
	}
}
