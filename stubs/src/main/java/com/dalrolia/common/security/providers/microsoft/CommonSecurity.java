/*
 * Stand-in for com.dalrolia.common.security.providers.microsoft.CommonSecurity, the outside security
 * provider that CommonSecurityRmiClientSocketFactory loads by name for a client peer. The original reads
 * the Windows certificate store. This one registers a JCA provider whose KeyManagerFactory "SentinelKMF"
 * and TrustManagerFactory "SentinelTMF" serve the JVM's configured key and trust stores (the
 * javax.net.ssl.keyStore / trustStore properties with their Type and Password companions), and hands
 * the work on to the JDK's default key and trust manager factories.
 *
 * It implements an interface of the core module, which itself depends on this module: the stubs
 * build compiles it against the core's source of that interface without emitting a second copy
 * (see stubs/pom.xml).
 */
package com.dalrolia.common.security.providers.microsoft;

import com.dalrolia.common.core.interfaces.CommonSecurityInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;

public class CommonSecurity implements CommonSecurityInterface {

    public static final String PROVIDER_NAME = "SentinelSecurity";

    /** Registers the provider once per JVM. */
    public void initSecurity() {
        synchronized (CommonSecurity.class) {
            if (Security.getProvider(PROVIDER_NAME) == null) {
                Security.addProvider(new SentinelProvider());
            }
        }
    }

    private static final class SentinelProvider extends Provider {
        private static final long serialVersionUID = 1L;

        SentinelProvider() {
            super(PROVIDER_NAME, "1.0", "SentinelKMF and SentinelTMF over the javax.net.ssl key and trust stores");
            putService(new Service(this, "KeyManagerFactory", "SentinelKMF", KeyManagers.class.getName(), null, null) {
                public Object newInstance(Object parameter) {
                    return new KeyManagers();
                }
            });
            putService(new Service(this, "TrustManagerFactory", "SentinelTMF", TrustManagers.class.getName(), null, null) {
                public Object newInstance(Object parameter) {
                    return new TrustManagers();
                }
            });
        }
    }

    /** Without a key store, uses javax.net.ssl.keyStore opened with javax.net.ssl.keyStorePassword. */
    private static final class KeyManagers extends KeyManagerFactorySpi {
        private KeyManagerFactory factory;

        protected void engineInit(KeyStore ks, char[] password)
                throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
            if (ks == null) {
                ks = load("javax.net.ssl.keyStore");
                password = password("javax.net.ssl.keyStorePassword");
            }
            factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(ks, password);
        }

        protected void engineInit(ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException {
            throw new InvalidAlgorithmParameterException("SentinelKMF is initialised with a key store only");
        }

        protected KeyManager[] engineGetKeyManagers() {
            return factory.getKeyManagers();
        }
    }

    /** Without a key store, uses javax.net.ssl.trustStore (the JDK's own default when that is unset). */
    private static final class TrustManagers extends TrustManagerFactorySpi {
        private TrustManagerFactory factory;

        protected void engineInit(KeyStore ks) throws KeyStoreException {
            if (ks == null) {
                ks = load("javax.net.ssl.trustStore");
            }
            try {
                factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            } catch (NoSuchAlgorithmException e) {
                throw new KeyStoreException(e);
            }
            factory.init(ks);
        }

        protected void engineInit(ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException {
            throw new InvalidAlgorithmParameterException("SentinelTMF is initialised with a key store only");
        }

        protected TrustManager[] engineGetTrustManagers() {
            return factory.getTrustManagers();
        }
    }

    /** The store named by the property, of type property+"Type", opened with property+"Password"; null when unset. */
    private static KeyStore load(String property) throws KeyStoreException {
        String file = System.getProperty(property);
        if (file == null || file.isEmpty()) {
            return null;
        }
        String type = System.getProperty(property + "Type");
        KeyStore ks = KeyStore.getInstance(type == null || type.isEmpty() ? KeyStore.getDefaultType() : type);
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password(property + "Password"));
        } catch (IOException | GeneralSecurityException e) {
            throw new KeyStoreException("Cannot load " + file + ": " + e.getMessage(), e);
        }
        return ks;
    }

    private static char[] password(String property) {
        String password = System.getProperty(property);
        return password == null ? null : password.toCharArray();
    }
}
