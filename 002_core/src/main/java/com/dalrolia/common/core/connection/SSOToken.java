/*
 * Builds and reads single sign-on tokens. createToken packs a user name, a creation time and a
 * life time into a CSV map and encrypts it with Merlin, and the constructor undoes those steps and
 * keeps the three values. isValidToken then checks the owner and checks expiry against the current
 * clock. The key names written by createToken and read by the constructor must match, or every
 * token is rejected.
 */
package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.boot.merlin.Merlin;
import com.dalrolia.common.core.util.CsvUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A class for SSO cryptographic token handling.
 * 
 */
public class SSOToken {
	private String userName;
	private long creationTimeMillis;
	private long lifeTimeMillis;
	
	public SSOToken(String token) {
		if (token==null) {
			throw new IllegalArgumentException("Invalid null token");
		}
		Merlin merlin=new Merlin();
		String plainToken=merlin.uncrypt(token);
		
		// Each of the three keys is required, and a missing one throws IllegalArgumentException. A
		// time value that is not a number throws NumberFormatException from Long.parseLong.
		Map<String, String> values=CsvUtil.csvToMap(plainToken);
		
		userName=values.get("userName");
		if (userName==null) {
			throw new IllegalArgumentException("Invalid SsoToken with no user name");			
		}
		
		String value=values.get("creationTimeMillis");
		if (value==null) {
			throw new IllegalArgumentException("Invalid SsoToken with no creation time");			
		}
		creationTimeMillis=Long.parseLong(value);
		
		value=values.get("lifeTimeMillis");
		if (value==null) {
			throw new IllegalArgumentException("Invalid SsoToken with no life time");			
		}
		lifeTimeMillis=Long.parseLong(value);

	}

	/**
	 * Return true if the token belongs to the given user and its life time is not over.
	 */
	public boolean isValidToken(String anotherUserName) {
		if (anotherUserName==null) {
			throw new IllegalArgumentException("Invalid null user name");			
		}
		// The comparison is case-sensitive, so "Bob" does not match a token issued for "bob".
		if (!anotherUserName.equals(userName)) {
			return false;
		}
		
		long now=System.currentTimeMillis();
		long expirationTimeMillis=creationTimeMillis+lifeTimeMillis;
		
		// The strict comparison keeps the token valid at the exact expiry instant. For example, a
		// token created at 1000 with a life of 3600000 expires at 3601000: it is still valid at
		// that instant and invalid from 3601001 on.
		if (now>expirationTimeMillis) {
			return false;
		}
		return true;
	}
	
	public long getCreationTimeMillis() {
		return creationTimeMillis;
	}

	public long getLifeTimeMillis() {
		return lifeTimeMillis;
	}

	public String getUserName() {
		return userName;
	}
	
	/**
	 * Create a SSo token with default life time of one hour.
	 */
	public static String createToken(String userName) {
		// default life time is 1 hour
		return createToken(userName,60*60*1000);
	}
	/**
	 * Create a SSo token.
	 */
	public static String createToken(String userName,long lifeTimeMillis) {
		if (userName==null) {
			throw new IllegalArgumentException("Invalid null user name");
		}
		// Zero or negative life times are rejected, so every created token has a positive validity
		// window.
		if (lifeTimeMillis<=0) {
			throw new IllegalArgumentException("Invalid life time");
		}
		Map<String, String> values=new HashMap<String, String>();
		values.put("userName",userName);
		long creationTimeMillis=System.currentTimeMillis();
		values.put("creationTimeMillis",""+creationTimeMillis);
		values.put("lifeTimeMillis",""+lifeTimeMillis);

		String plainToken=CsvUtil.mapToCsv(values);
		
		Merlin merlin=new Merlin();
		return merlin.crypt(plainToken);
	}

}
