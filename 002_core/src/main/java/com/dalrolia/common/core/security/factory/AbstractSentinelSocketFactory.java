package com.dalrolia.common.core.security.factory;

import com.dalrolia.common.core.security.SecurityException;
import com.dalrolia.common.core.security.SecurityParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Super class for all Sentinel Socket Factories.
 *
 */

public abstract class AbstractSentinelSocketFactory implements Serializable {

    private static final Log log = LogFactory.getLog(AbstractSentinelSocketFactory.class);
    private static final long serialVersionUID = -272359620789999999L;
    private static final String truststoreWindows="Windows-ROOT";

    /**
     * System property that identifies if the Peer is Client or Server.
     */
    public static final String PEER_TYPE = "SENTINEL_PEER_TYPE";
    /**
     * Default value for the peer_type value. In this case peer is Client.
     */
    public static final String PEER_TYPE_CLIENT = "SENTINEL_PEER_TYPE_CLIENT";
    /**
     * Alternate option for the peer_type value. In this case peer is the Server.
     */
    public static final String PEER_TYPE_SERVER = "SENTINEL_PEER_TYPE_SERVER";

    /** Trust store type for the Client. */
    private String clientTrustStoreType = null;

    /**
     * Global truststore params that can be used by all the clients.
     */
    /* truststore file type */
    private String trustStoreProviderType = null;

    /* file with path of truststore file */
    private String trustStoreFullPath = null;

    /* truststore password */
    private String trustStorePwd = null;

    private String peerType = null;

    /**
     * To create a Secure socket factory for client
     *
     * @param keyManagerAlgorithm key manager algorithm
     * @param trustManagerAlgorithm trust algorithm
     * @param securityParameters security parameters 
     * @param clientPeer call from Client if true, from server if false.
     * @throws SecurityException incase of any exception
     */
    protected SSLSocketFactory createSecureSocketFactory(String keyManagerAlgorithm, String trustManagerAlgorithm, SecurityParameters securityParameters,
                                                         boolean clientPeer) throws SecurityException {
        return createSSLContext(keyManagerAlgorithm, trustManagerAlgorithm, securityParameters, clientPeer).getSocketFactory();
    }

    /**
     * To create a Secure server socket Factory for server
     *
     * @param keyManagerAlgorithm key manager algorithm
     * @param trustManagerAlgorithm trust algorithm
     * @param securityParameters security parameters 
     * @param clientPeer call from Client if true, from server if false.
     * @throws SecurityException incase of any exception
     */
    protected SSLServerSocketFactory createSecureServerSocketFactory(String keyManagerAlgorithm, String trustManagerAlgorithm, SecurityParameters securityParameters,
                                                         boolean clientPeer) throws SecurityException {
        return createSSLContext(keyManagerAlgorithm, trustManagerAlgorithm, securityParameters, clientPeer).getServerSocketFactory();
    }
    
    
    /**
     * Creates and initializes an SSL context from data contained in the securityParameters.
     * @param keyManagerAlgorithm
     * @param trustManagerAlgorithm
     * @param securityParameters the security parameters
     * @param clientPeer
     * @return an SSL context
     * @throws SecurityException
     */
    private SSLContext createSSLContext(String keyManagerAlgorithm, String trustManagerAlgorithm, SecurityParameters securityParameters,
                                                         boolean clientPeer) throws SecurityException {

        log.debug("Key Manager Algorithm:"+keyManagerAlgorithm);
        
        try {
            // When calling from a client to a server, there is no need to load the client key store.
            String ksType = securityParameters.getSSLKeyStoreType();
            String ksName = securityParameters.getSSLKeyStoreFileName();
            String ksPswd = securityParameters.getSSLKeyStorePassword();
            String skPswd = securityParameters.getSSLServerKeyPassword();
            String tsType = securityParameters.getSSLTrustStoreType();
            String tsName = securityParameters.getSSLTrustStoreFileName();
            String tsPswd = securityParameters.getSSLTrustStorePassword();
            KeyManager km[] = null;
            TrustManager tm[] = null;
            KeyStore ks = null;

            // Only a server peer loads its own key store, and only when a file name is given. A
            // client peer never does, so ks stays null and the client presents no certificate of
            // its own.
            if (!clientPeer && StringUtils.isNotBlank(ksName)) {
                ks = loadKeystore( ksName,  ksType,  ksPswd) ;
            }
            KeyStore ts = null;
            if (clientPeer) {
                try {
                    String trustStoreType = getClientTrustStoreType();
                    // A type that is not set, either here or as a system property, means the
                    // Windows root store. The literals match the values in
                    // SentinelClientSocketConstants and are compared ignoring case.
                    if (trustStoreType == null || trustStoreType.equalsIgnoreCase("SENTINEL_CLIENT_WINDOWS_TRUSTSTORE")) {
                        // Use Windows Trust Store.
                        ts = KeyStore.getInstance(truststoreWindows);
                        // A Windows-ROOT store is loaded with a null stream and password, which
                        // fills it from the platform store. On other platforms getInstance fails
                        // with the KeyStoreException handled below.
                        ts.load(null, null);
			log.debug("trustore:"+truststoreWindows);
                    } else if (trustStoreType.equalsIgnoreCase("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE")) {
                        // The type, path and password come from the setters, or from system
                        // properties when not set. A null password fails with a
                        // NullPointerException at toCharArray, which the outer catch wraps.
                        ts = KeyStore.getInstance(getTrustStoreProviderType());
                        final String trustStorePath = getTrustStoreFullPath();
                        final String trustStorePassword = getTrustStorePwd();
                        FileInputStream tsIn = new FileInputStream(trustStorePath);
                        try {
                            ts.load(tsIn, trustStorePassword.toCharArray());
                        } finally {
                            tsIn.close();
                        }
                    } else {
                        // On this client path ks is always null, so only the type name decides.
                        // The deployment context is returned as it is and skips the key and trust
                        // manager set-up below. Any other type ends in the SecurityException,
                        // which the outer catch wraps a second time.
                        if (ks == null && trustStoreType.equalsIgnoreCase("SENTINEL_CLIENT_DEPLOYMENT_TRUSTSTORE")) {
                            return createSSLDeploymentClientContext(keyManagerAlgorithm, trustManagerAlgorithm, securityParameters);
                        } else {
                            throw new SecurityException("Invalid client truststore type : "+ trustStoreType);
                        }
                    }
                } catch (KeyStoreException kse ) {
                    log.error("Unable to create KeyStore instance : " + kse.getMessage());
                    throw new SecurityException("Unable to create KeyStore instance : " + kse.getMessage()
                                                                    + ". Verify is Windows OS and JRE 1.6+", kse);
                }
            } else {
                // With no trust store name on the server side, ts stays null and the JDK default
                // trust managers apply.
                if (StringUtils.isNotBlank(tsName)) {
                    ts = loadKeystore( tsName,  tsType,  tsPswd) ;
                }
            }
            if (ks != null) {
                log.debug("Creating a key manager factory ..."); 
				KeyManagerFactory kmf;
				// If the requested algorithm is not known to this JVM, the JVM's default algorithm
				// is used instead, so the vendor-specific names passed in cannot alone make this
				// fail.
				try {
					kmf = KeyManagerFactory.getInstance( keyManagerAlgorithm);
				} catch(NoSuchAlgorithmException nsae){
					String kmfAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
					kmf = KeyManagerFactory.getInstance(kmfAlgorithm);
				}

                log.debug("Key manager factory created with algorithm " + kmf.getAlgorithm());
                // Key entries are recovered with the server key password, which can differ from
                // the key store password used to open the file.
                kmf.init(ks, skPswd.toCharArray());
                km = kmf.getKeyManagers();
            } else {
                log.debug("No key store available.");
            }
            if (ts != null) {
                log.debug("Creating a trust manager factory ...");
                TrustManagerFactory tmf;
                try {
					tmf = TrustManagerFactory.getInstance( trustManagerAlgorithm);
				} catch(NoSuchAlgorithmException nsae){
					log.debug("aix platform reinit trustore manager factory");
					String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
					tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
				}

                log.debug("Trust manager factory created with algorithm " + tmf.getAlgorithm());
                tmf.init(ts);
                tm = tmf.getTrustManagers();
            } else {
                log.debug("Using default JDK trust store.");
            }
            String SSLProtocolVersion = securityParameters.getSSLProtocolVersion();
            SSLContext ctx = SSLContext.getInstance(SSLProtocolVersion);
            // A null km sends no client certificate, a null tm means the default JDK trust
            // managers, and a null random source means the default one.
            ctx.init(km, tm, null);
	    return ctx;
        } catch (Exception e) {
            log.error("Unable to create SSL context : " + e.getMessage());
            throw new SecurityException("Unable to create SSL context : " + e.getMessage(), e);
        }
    }

    /**
     * To load the keystore for RMI
     *
     * @param keyStorePath keystore path
     * @param keystoreType keystore type
     * @param keystorePassword  keystore password
     * @throws SecurityException incase of any exception
     */
    private KeyStore loadKeystore(final String keyStorePath, final String keystoreType, final String keystorePassword) throws SecurityException {
        KeyStore keyStore;
        try {
            File keystoreFile = new File(keyStorePath);
            // A file that cannot be read is reported with its absolute path, before any load is
            // attempted. This exception is caught below and wrapped with the type and path.
            if (!keystoreFile.canRead()) {
                log.debug("Cannot acces key/trust store file : " + keystoreFile.getAbsolutePath() );
                throw new SecurityException("Cannot acces key/trust store file : " + keystoreFile.getAbsolutePath());
            }
            keyStore = KeyStore.getInstance(keystoreType);
            log.debug("Loading " + keystoreType + " key/trust store from file : " + keyStorePath);
            FileInputStream ksIn = new FileInputStream(keystoreFile);
            try {
                keyStore.load(ksIn, keystorePassword.toCharArray());
            } finally {
                ksIn.close();
            }
        } catch (Exception e) {
            throw new SecurityException("Cannot load " + keystoreType + " key/trust store file " + keyStorePath + " : " + e.getMessage(), e);
        }
        return keyStore;
    }



    /**
     * To get trust store provider type.
     *
     * @return the trustStoreProviderType
     */
    public String getTrustStoreProviderType() {
        // A value set on this object wins. Otherwise the system property is read on each call, and
        // setting null brings that fallback back.
        if (trustStoreProviderType == null) {
          return System.getProperty(SentinelClientSocketConstants.SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_TYPE);
        }
        return trustStoreProviderType;
    }

    /**
     * To set trust store type.
     * 
     * @param trustStoreType the trustStoreProviderType to set
     */
    public void setTrustStoreProviderType(String trustStoreType) {
        this.trustStoreProviderType = trustStoreType;
    }

    /**
     * To get the Trust store full path.
     * 
     * @return the trustStoreFullPath
     */
    public String getTrustStoreFullPath() {
        if (trustStoreFullPath == null) {
          return System.getProperty(SentinelClientSocketConstants.SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PATH);
        }
        return trustStoreFullPath;
    }

    /**
     * To set Trust store path.
     *
     * @param trustStoreFullPath the trustStoreFullPath to set
     */
    public void setTrustStoreFullPath(String trustStoreFullPath) {
        this.trustStoreFullPath = trustStoreFullPath;
    }

    /**
     * To get the truststore password
     * @return the trustStorePwd
     */
    public String getTrustStorePwd() {
        if (trustStorePwd == null) {
          return System.getProperty(SentinelClientSocketConstants.SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PWD);
        }
        return trustStorePwd;
    }

    /**
     * Set the truststore password
     * @param trustStorePwd the trustStorePwd to set
     */
    public void setTrustStorePwd(String trustStorePwd) {
        this.trustStorePwd = trustStorePwd;
    }

    /**
     * To get the client truststore type
     * @return the clientTrustStoreType
     */
    public String getClientTrustStoreType() {
        if (clientTrustStoreType == null) {
              return System.getProperty(SentinelClientSocketConstants.SENTINEL_CLIENT_TRUSTSTORE_TYPE);
          }
        return clientTrustStoreType;
    }

    /**
     * Set the client truststore type
     * @param clientTrustStoreType the clientTrustStoreType to set
     */
    public void setClientTrustStoreType(String clientTrustStoreType) {
        this.clientTrustStoreType = clientTrustStoreType;
    }

    /**
     * Get the peer type.
     * @return the peer type
     */
    public String getPeerType() {
        // With neither a value set nor the PEER_TYPE system property, the peer is a client.
        if (peerType == null) {
          String ret = System.getProperty(PEER_TYPE);
          if (ret == null) {
              ret = PEER_TYPE_CLIENT;
          }
          return ret;
        }
        return this.peerType;
    }

    /**
     * Set the peer type
     * @param peerType the peerType to set
     */
    public void setPeerType(String peerType) {
        this.peerType = peerType;
    }

    /**
     * Builds a client context with no key managers, trusting the certificates of every deployment
     * file that exists. The files come from the three system properties below, in order. The
     * certificates from all loaded files are merged into one trust store.
     */
    private SSLContext createSSLDeploymentClientContext(String keyManagerAlgorithm, String trustManagerAlgorithm,
            SecurityParameters securityParameters) throws Exception {

        SSLContext ctx = null;
        List<TrustManager> trustManagersList = new ArrayList<TrustManager>();
        TrustManager tm[] = null;
        KeyStore ts = null;
        KeyStore merged = KeyStore.getInstance(KeyStore.getDefaultType());
        merged.load(null, null);
        String[] certDeploymentKeys = {"deployment.user.security.trusted.jssecerts",
                                       "deployment.user.security.trusted.certs",
                                       "deployment.user.security.trusted.jssecacerts"};
        String certDeploymentFile = null;
        String certPassword = "";

        for (String certDeploymentKey : certDeploymentKeys) {
            tm = null;
            // Each file gets its own KeyStore instance, of the custom trust store provider type,
            // so each set of trust managers covers one file only.
            ts = KeyStore.getInstance(getTrustStoreProviderType());
            certDeploymentFile = System.getProperty(certDeploymentKey);
            certPassword = "";
            if (certDeploymentFile != null) {
                if (new File(certDeploymentFile).exists()) {
                    // Deployment files are loaded with an empty password. A failed load ends the
                    // whole method, while a failure building the trust managers only logs and
                    // skips that file.
                    FileInputStream certIn = new FileInputStream(certDeploymentFile);
                    try {
                        ts .load(certIn, certPassword.toCharArray());
                    } finally {
                        certIn.close();
                    }
                    try {
                      tm = getTrustManagers(trustManagerAlgorithm, ts);
                      if (tm != null) {
                          trustManagersList.addAll(Arrays.asList(tm));
                          for (String alias : Collections.list(ts.aliases())) {
                              if (ts.getCertificate(alias) != null) {
                                  merged.setCertificateEntry(certDeploymentKey + "-" + alias, ts.getCertificate(alias));
                              }
                          }
                      }
                    } catch (Exception e) {
                        log.error(e);
                    }
                }
            }
        }

        String SSLProtocolVersion = securityParameters.getSSLProtocolVersion();
        ctx = SSLContext.getInstance(SSLProtocolVersion);
        // If no file yielded trust managers, the context falls back to the default JDK trust
        // managers.
        if (!trustManagersList.isEmpty()) {
            ctx.init(null, getTrustManagers(trustManagerAlgorithm, merged), null);
        } else {
            log.warn("No trustManagers found!");
            ctx.init(null, null, null);
        }

        return ctx;
    }


    /**
     * Uses the same fallback to the default algorithm as createSSLContext.
     */
    private TrustManager[] getTrustManagers(String trustManagerAlgorithm, KeyStore ts) throws Exception {
        TrustManagerFactory tmf;
        log.debug("Creating a trust manager factory ...");
        
		try {
			tmf = TrustManagerFactory.getInstance(trustManagerAlgorithm);
		} catch(NoSuchAlgorithmException nsae){
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		}
        log.debug("Trust manager factory created with algorithm " + tmf.getAlgorithm());
        tmf.init(ts);
        return tmf.getTrustManagers();
    }
}
