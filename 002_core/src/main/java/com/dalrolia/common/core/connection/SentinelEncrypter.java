/*
 * Delegates password transformation to the TransformManager singleton in its TYPE_BETTER mode. Any
 * exception raised there becomes an IllegalArgumentException that carries the same message.
 * cryptPwd rejects null, while uncryptPwd handles the empty string on its own.
 */
package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.interfaces.Crypter;
import com.dalrolia.tools.transform.TransformManager;

import java.security.Provider;

public class SentinelEncrypter implements Crypter {
	
	private Provider providerIAIK = null;

	private Provider providerEntrust = null;

	private static final String IAIK_PROVIDER_NAME = "IAIK";

	private static final String ENTRUST_PROVIDER_NAME = "Entrust";

	private Provider[] bckProviders = null;
	
	public SentinelEncrypter() {
	}

	@Override
	public String cryptPwd(String in) {
		if (in==null) {
			throw new IllegalArgumentException("cannot crypt a null pasword");
		}
		String cryptPassword;
		try {
			cryptPassword = TransformManager.getInstance().transform(in, TransformManager.getInstance().TYPE_BETTER);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return cryptPassword;
	}

	@Override
	public String uncryptPwd(String in) {
		String clearPassword;
		try {
			// An empty stored password comes back as an empty string without calling untransform.
			// A null value is not checked here and is passed on to untransform.
			if (in != null && in.isEmpty()) {
				clearPassword = "";
			} else {
				clearPassword = TransformManager.getInstance().untransform(in,
						TransformManager.getInstance().TYPE_BETTER);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return clearPassword;
	}

}
