package com.dalrolia.common.core.security.factory;

/**
 * This class holds all the constants used for SSL protocol communication.
 *
 */
public class SentinelClientSocketConstants
{

  /** Client based Truststore types. */
  public static final String SENTINEL_CLIENT_TRUSTSTORE_TYPE = "SENTINEL_CLIENT_TRUSTSTORE_TYPE";

  /** Sentinel client Windows Trust Store. */
  public static final String SENTINEL_CLIENT_WINDOWS_TRUSTSTORE = "SENTINEL_CLIENT_WINDOWS_TRUSTSTORE";

  /** Sentinel client Custom Trust Store. */
  public static final String SENTINEL_CLIENT_CUSTOM_TRUSTSTORE = "SENTINEL_CLIENT_CUSTOM_TRUSTSTORE";

  /** Sentinel client Custom Trust Store path. */
  public static final String SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PATH = "SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PATH";

  /** Sentinel client Custom Trust Store password. */
  public static final String SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PWD = "SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PWD";

  /** Truststore type of the Sentinel client. JKS, Windows-ROOT, etc */
  public static final String SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_TYPE = "SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_TYPE";

}
