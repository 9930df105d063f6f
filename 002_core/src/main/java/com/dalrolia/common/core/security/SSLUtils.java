/*
 * Configures how the process trusts TLS servers, mostly by writing JVM system properties. It can
 * append protocol handler packages to java.protocol.handler.pkgs, fetch a server's certificate
 * chain into a new keystore file, merge several certificate sources into one file, or point the
 * javax.net.ssl and SENTINEL_* properties at a chosen truststore. All of this state is
 * process-wide, so whichever configuring method runs last decides what other code reads. A file
 * built by storeServerCertificates or createDeploymentStoreFile can then be selected with
 * useServerCertificatesFileStore.
 */
package com.dalrolia.common.core.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSLUtils
{
	/**
	 * Makes initSSLSupportForURLConnection rewrite the handler list at most once per class load;
	 * it is read and written only inside that synchronized method.
	 */
	private static boolean sslSupportInitialized = false;
	/**
	 * Created on the first getLog call; every use goes through getLog rather than this field.
	 */
	private static Log log = null;

	public synchronized static void initSSLSupportForURLConnection()
	{
		// Later calls do nothing, even if the property was changed by other code in between.
		if(!sslSupportInitialized)
		{
			String handlerPkgs = System.getProperty("java.protocol.handler.pkgs");
			// Each call moves its package to the end of the list, so after both calls the first
			// package comes before the second; e.g. an unset property becomes the two names joined
			// by '|'.
			handlerPkgs = addHandlerPackage(handlerPkgs, "com.ibm.net.ssl.internal.www.protocol");
			handlerPkgs = addHandlerPackage(handlerPkgs, "sun.net.www.protocol");
			System.setProperty("java.protocol.handler.pkgs", handlerPkgs);
			sslSupportInitialized = true;
		}
	}
	
	private static Log getLog()
	{
		
		if (log == null)
		{
			log = LogFactory.getLog(SSLUtils.class);
		} 
		return log;
	}
	
	/**
	 * Returns packageList with packageName as the last '|'-separated entry, removing one earlier
	 * copy first so it is not listed twice; e.g. ("a|b", "a") gives "b|a". A null or empty list
	 * yields packageName alone.
	 */
	private static String addHandlerPackage(String packageList, String packageName)
	{
		if((packageList == null) || (packageList.length() == 0))
		{
			return packageName;
		}

		List<String> packages = asList(packageList);
		packages.remove(packageName);
		packages.add(packageName);
		
		return StringUtils.join(packages.iterator(), "|");
	}

	/**
	 * Copies into an ArrayList because the list from Arrays.asList is fixed-size and would reject
	 * the remove and add in addHandlerPackage. StringUtils.split drops empty tokens, so "a||b"
	 * gives [a, b].
	 */
	private static List<String> asList(String packageList)
	{
		List<String> list = new ArrayList<String>();
		if(packageList == null)
		{
			return list;
		}
		String[] packageNames = StringUtils.split(packageList, '|');
		list.addAll(Arrays.asList(packageNames));
		
		return list;
	}

	// Accepts every host name without checking it against the certificate.
	private static class PermissiveHostnameVerifier implements HostnameVerifier
	{
		public boolean verify(String urlHostName, SSLSession session)
		{
			return true;
		}
	}
	
	/**
	 * Connects once to baseUrl, takes the certificates the server presents and writes them into a
	 * new default-type keystore at trustStore, protected by password, as entries server0, server1
	 * and so on in the order returned. Returns true only when the file was written; each listed
	 * checked exception is logged and gives false. A non-https baseUrl makes the cast throw
	 * ClassCastException, which is not caught.
	 */
	public static boolean storeServerCertificates(String baseUrl, String trustStore, String password)
	{
		// Backslashes become forward slashes so a Windows-style path also works as a File path.
		trustStore = trustStore.replace('\\', '/');
		File truststoreFile = new File(trustStore);
		
		HttpsURLConnection sslConnection = null;

		getLog().warn("Creating a trust manager factory ...");
		   
		SSLContext sslContext;
		try
		{
			sslContext = SSLContext.getInstance("SSL");
			// Null key managers and a null random source leave those to the provider defaults;
			// only the trust manager is replaced.
			sslContext.init(null, new TrustManager[] { new DefaultTrustManager() }, null);
		}
		catch (KeyManagementException e)
		{
			getLog().error(e);
			return false;
		}
		catch (NoSuchAlgorithmException e)
		{
			getLog().error(e);
			return false;
		}
		
		SSLSocketFactory socketFactory = sslContext.getSocketFactory();

		URL serverUrl;
		Certificate[] serverCertificates = null;
		KeyStore truststoreStore = null;
		boolean ok = false;
		try
		{
			serverUrl = new URL(baseUrl);
			sslConnection = (HttpsURLConnection) serverUrl.openConnection();
			// The factory and verifier must be set before connect(), since they take part in the
			// handshake that connect performs.
			sslConnection.setSSLSocketFactory(socketFactory);
			sslConnection.setHostnameVerifier(new PermissiveHostnameVerifier());
			sslConnection.setAllowUserInteraction(false);
			sslConnection.setRequestMethod("GET");
			sslConnection.connect();
			
			serverCertificates = sslConnection.getServerCertificates();
			
			truststoreStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream initializes an empty keystore; setCertificateEntry throws
			// on a keystore that was never loaded.
			truststoreStore.load(null, null);
			
			for (int i = 0; i < serverCertificates.length; i++)
			{
				String alias = "server"+i;
				truststoreStore.setCertificateEntry(alias, serverCertificates[i]);
			}
			
			// Overwrites any existing file, so entries already in it are lost.
			FileOutputStream truststoreOut = new FileOutputStream(truststoreFile);
			try
			{
				truststoreStore.store(truststoreOut, password.toCharArray());
			}
			finally
			{
				truststoreOut.close();
			}
			ok = true;
		}
		catch (SSLPeerUnverifiedException e)
		{
			getLog().error(e);
			return false;
		}
		catch (NoSuchAlgorithmException e)
		{
			getLog().error(e);
			return false;
		}
		catch (CertificateException e)
		{
			getLog().error(e);
			return false;
		}
		catch (IOException e)
		{
			getLog().error(e);
			return false;
		}
		catch (KeyStoreException e)
		{
			getLog().error(e);
			return false;
		}
		// Reached only on success, since every catch block returns.
		sslConnection.disconnect();
		return ok;
	}

	/**
	 * Only checks that the file exists; its contents and password are not checked here. A null
	 * type becomes JKS and a null password an empty string, because System.setProperty rejects
	 * null values.
	 */
	public static boolean useServerCertificatesFileStore(String truststoreFile, String type, String password, boolean useJavaxProperties)
	{
		File file = new File(truststoreFile);
		
		if (! file.exists())
		{
			getLog().warn("Trustore file not found at the given location");
			return false;
		}
		
		// When false, the javax.net.ssl properties keep whatever value they already had.
		if(useJavaxProperties)
		{
			System.setProperty("javax.net.ssl.trustStore", truststoreFile);
			System.setProperty("javax.net.ssl.trustStorePassword", password == null?"":password);
		}
		
		// The SENTINEL_* properties are written whatever useJavaxProperties is.
		System.setProperty("SENTINEL_PEER_TYPE", "SENTINEL_PEER_TYPE_CLIENT");
		System.setProperty("SENTINEL_CLIENT_TRUSTSTORE_TYPE", "SENTINEL_CLIENT_CUSTOM_TRUSTSTORE");

		System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_TYPE", type == null?"JKS":type);
		System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PATH", truststoreFile);
		System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PWD", password == null?"":password);
		
		return true;		
	}
	
	/**
	 * Picks the file named by the CA or non-CA deployment.user.security.trusted property, checks
	 * that it loads as JKS with an empty password and holds at least one entry, then selects it
	 * like useServerCertificatesFileStore with type JKS and an empty password. If the property is
	 * unset, the file cannot be read or loaded, or it is empty, it logs a warning, returns false
	 * and sets no property.
	 */
	public static boolean useJavaUserTrustedCertificates(boolean isCA, boolean useJavaxProperties)
	{
		String certDeploymentFile = null;

		if(isCA)
		{
			certDeploymentFile = System.getProperty("deployment.user.security.trusted.jssecacerts");
		}
		else
		{
			certDeploymentFile = System.getProperty("deployment.user.security.trusted.jssecerts");
		}

		if (certDeploymentFile != null)
		{
			try 
			{
				KeyStore trustStore = KeyStore.getInstance("JKS");
				String trustStorePath = certDeploymentFile;
				String trustStorePassword = "";
				FileInputStream trustStoreIn = new FileInputStream(trustStorePath);
				try
				{
					trustStore.load(trustStoreIn, trustStorePassword
						.toCharArray());
				}
				finally
				{
					trustStoreIn.close();
				}

				// An empty store counts as failure and leaves every property untouched.
				if (trustStore.size() == 0)
				{
					getLog().warn("No certificate found in java user Secure site");
					return false;
				}
			} 
			catch (Exception e) 
			{
				getLog().warn("Error while retrieving certificates from java user Secure site");
				return false;
			}

			if(useJavaxProperties)
			{
				System.setProperty("javax.net.ssl.trustStore", certDeploymentFile);
				System.setProperty("javax.net.ssl.trustStorePassword", "");
			}

			System.setProperty("SENTINEL_PEER_TYPE", "SENTINEL_PEER_TYPE_CLIENT");
			System.setProperty("SENTINEL_CLIENT_TRUSTSTORE_TYPE", "SENTINEL_CLIENT_CUSTOM_TRUSTSTORE");

			System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_TYPE", "JKS");
			System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PATH", certDeploymentFile);
			System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PWD", "");
			return true;		
		}
		else
		{
			getLog().warn("Deployment security certification store property is not defined");
			return false;
		}
	}

	
	/**
	 * Selects the Windows truststore for the SENTINEL_* settings and blanks the custom path and
	 * password. The javax.net.ssl properties are set to empty strings only when
	 * resetJavaXProperties is true.
	 */
	public static void useWindowsRoot(boolean resetJavaXProperties)
	{
		if(resetJavaXProperties)
		{
			System.setProperty("javax.net.ssl.trustStore", "");
			System.setProperty("javax.net.ssl.trustStorePassword", "");
		}
		
		System.setProperty("SENTINEL_PEER_TYPE", "SENTINEL_PEER_TYPE_CLIENT");
		System.setProperty("SENTINEL_CLIENT_TRUSTSTORE_TYPE", "SENTINEL_CLIENT_WINDOWS_TRUSTSTORE");
		System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_TYPE", "JKS");
		System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PATH", "");
		System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PWD", "");
		
	}
	
	/**
	 * Same as useWindowsRoot with a reset, but selects the deployment truststore, and it always
	 * blanks the javax.net.ssl properties.
	 */
	public static void useDeploymentStore()
	{
		System.setProperty("javax.net.ssl.trustStore", "");
		System.setProperty("javax.net.ssl.trustStorePassword", "");

		System.setProperty("SENTINEL_PEER_TYPE", "SENTINEL_PEER_TYPE_CLIENT");
		System.setProperty("SENTINEL_CLIENT_TRUSTSTORE_TYPE", "SENTINEL_CLIENT_DEPLOYMENT_TRUSTSTORE");
		System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_TYPE", "JKS");
		System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PATH", "");
		System.setProperty("SENTINEL_CLIENT_CUSTOM_TRUSTSTORE_PWD", "");
	}

	
	/**
	 * Merges certificates into a new default-type keystore written to trustStoreFileName with
	 * password: first the Windows-ROOT store when useWinRoot is true, then each file named by the
	 * three deployment properties, read as JKS with an empty password. Missing properties or files
	 * are skipped, so the result may be empty, yet it is still written and true is returned. Only
	 * a failure to create the empty output store returns false; load and write errors are thrown.
	 */
	public static boolean createDeploymentStoreFile(String trustStoreFileName, String password, boolean useWinRoot) throws Exception
	{
	  
        trustStoreFileName = trustStoreFileName.replace('\\', '/');
        File truststoreFile = new File(trustStoreFileName);
  
        String truststoreWindows = "Windows-ROOT";
        KeyStore trustStoreOut = null, trustStore;
        String trustoreProvideType = "JKS";
        // The array order sets the alias numbering: Windows entries come first, then the
        // jssecerts, certs and jssecacerts files.
        String certDeploymentKeys[] = new String[]{ truststoreWindows, "deployment.user.security.trusted.jssecerts", "deployment.user.security.trusted.certs", "deployment.user.security.trusted.jssecacerts" };      
        boolean ok = false;
        try
        {
            trustStoreOut = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStoreOut.load(null,null);
        }
        catch(Exception e)
        {
            getLog().error(e);
            return false;
        }
        String certDeploymentFile = null;
        String certPassword = "";
        int i = 0;
        for(String certDeploymentKey: certDeploymentKeys)
        {
             if(certDeploymentKey.equals(truststoreWindows))
             {
            	 if(useWinRoot == false)
            	 {
            		 continue;
            	 }
            	 trustStore = KeyStore.getInstance(truststoreWindows);
            	 trustStore.load(null, null);
             }
             else
             {
                 trustStore = KeyStore.getInstance(trustoreProvideType);
                 certDeploymentFile = System.getProperty(certDeploymentKey);
                 certPassword = "";

                 // A null property or a path that does not exist skips this source without a log
                 // entry.
                 if (certDeploymentFile == null || ! new File(certDeploymentFile).exists())
                 {
                     continue;
                 }

                 FileInputStream certDeploymentIn = new FileInputStream(certDeploymentFile);
                 try
                 {
                     trustStore.load(certDeploymentIn, certPassword.toCharArray());
                 }
                 finally
                 {
                     certDeploymentIn.close();
                 }
             }

             try
             {
                 Enumeration aliases = trustStore.aliases();
                 while (aliases.hasMoreElements()) 
                 {
                     // One counter spans all sources and the pre-increment starts at tempalias1,
                     // so equal aliases in different sources do not overwrite each other; e.g.
                     // sources with 3 and 2 entries give tempalias1 to tempalias5.
                     String alias = "tempalias"+ ++i;
                     trustStoreOut.setCertificateEntry(alias, trustStore.getCertificate(((String) aliases.nextElement())));
                 }
             }
             catch (KeyStoreException e)
             {
                // This ends the rest of this source only; the loop goes on with the next source.
                getLog().error(e);                     
             }                
        }
        // Overwrites any existing file at this path.
        FileOutputStream trustStoreFileOut = new FileOutputStream(truststoreFile);
        try
        {
            trustStoreOut.store(trustStoreFileOut, password.toCharArray());
        }
        finally
        {
            trustStoreFileOut.close();
        }
        ok = true;
		return ok;
	}

}
