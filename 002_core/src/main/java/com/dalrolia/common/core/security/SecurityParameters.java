/*
 * Serializable holder of SSL settings: an on/off flag, protocol version, authentication mode, key
 * store and trust store file, password and type, and a server key password. It only stores values;
 * nothing here checks or applies them, and every field except sslActivated starts as null, so
 * readers must handle unset values.
 */
package com.dalrolia.common.core.security;

import java.io.Serializable;

public class SecurityParameters implements Serializable
{
	/**
	 * Kept fixed so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 6444331209442900511L;
	
	/**
	 * Expected values for sslAuthenticationMode; the setter accepts any string, so they are not
	 * enforced.
	 */
	public static final String AUTHENTICATION_MODE_SERVER = "SERVER";
	public static final String AUTHENTICATION_MODE_MUTUAL = "MUTUAL";
	
	/**
	 * Defaults to false; the other settings are stored whatever this flag holds.
	 */
	private boolean sslActivated = false;
	private String sslProtocolVersion = null;
	
	private String sslAuthenticationMode = null;
	
	private String sslKeyStoreFileName = null;
	private String sslKeyStorePassword = null;
	private String sslKeyStoreType = null;
	
	private String sslTrustStoreFileName = null;
	private String sslTrustStorePassword = null;
	private String sslTrustStoreType = null;
	
	private String sslServerKeyPassword = null;
	
	public boolean isSSLActivated()
	{
		return sslActivated;
	}
	
	public void setSSLActivated(boolean sslActivated)
	{
		this.sslActivated = sslActivated;
	}
	
	public String getSSLAuthenticationMode()
	{
		return sslAuthenticationMode;
	}
	
	public void setSSLAuthenticationMode(String sslAuthenticationMode)
	{
		this.sslAuthenticationMode = sslAuthenticationMode;
	}
	
	public String getSSLKeyStoreFileName()
	{
		return sslKeyStoreFileName;
	}
	
	public void setSSLKeyStoreFileName(String sslKeyStoreFileName)
	{
		this.sslKeyStoreFileName = sslKeyStoreFileName;
	}
	
	public String getSSLKeyStorePassword()
	{
		return sslKeyStorePassword;
	}
	
	public void setSSLKeyStorePassword(String sslKeyStorePassword)
	{
		this.sslKeyStorePassword = sslKeyStorePassword;
	}
	
	public String getSSLKeyStoreType()
	{
		return sslKeyStoreType;
	}
	
	public void setSSLKeyStoreType(String sslKeyStoreType)
	{
		this.sslKeyStoreType = sslKeyStoreType;
	}
	
	public String getSSLProtocolVersion()
	{
		return sslProtocolVersion;
	}
	
	public void setSSLProtocolVersion(String sslProtocolVersion)
	{
		this.sslProtocolVersion = sslProtocolVersion;
	}
	
	public String getSSLServerKeyPassword()
	{
		return sslServerKeyPassword;
	}
	
	public void setSSLServerKeyPassword(String sslServerKeyPassword)
	{
		this.sslServerKeyPassword = sslServerKeyPassword;
	}
	
	public String getSSLTrustStoreFileName()
	{
		return sslTrustStoreFileName;
	}
	
	public void setSSLTrustStoreFileName(String sslTrustStoreFileName)
	{
		this.sslTrustStoreFileName = sslTrustStoreFileName;
	}
	
	public String getSSLTrustStorePassword()
	{
		return sslTrustStorePassword;
	}
	
	public void setSSLTrustStorePassword(String sslTrustStorePassword)
	{
		this.sslTrustStorePassword = sslTrustStorePassword;
	}
	
	public String getSSLTrustStoreType()
	{
		return sslTrustStoreType;
	}
	
	public void setSSLTrustStoreType(String sslTrustStoreType)
	{
		this.sslTrustStoreType = sslTrustStoreType;
	}
	
}
