package com.dalrolia.common.core.security;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reader for cipher list 
 */
public class CipherSuitesReader {
	/** Apache log */
	private static final Log log = LogFactory.getLog(CipherSuitesReader.class);
	
	/** use this system property to load cyphersuites from this file (one suite per line) */
	public static final String	PROPERTY_CIPHER_SUITES_FILE	= "security.ciphersuites.file";
	
	/** cipher suite array */
	private static String[] cipherList = null;
	
	/**
	 * Reads the cipher list from a file, one suite per line
	 * @param file
	 * @return cipher list, or null if the file could not be read or is empty
	 */
	private static String[] getCipherList(final String file) {
		// The list is created only when a first line is read, so an empty file gives null rather
		// than an empty array.
		ArrayList<String> cipherList = null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);		
			BufferedReader buf = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = buf.readLine()) != null) {
				if(cipherList == null) {
					cipherList = new ArrayList<String>();
				}
				// Every line is kept as read, blank lines included, with no trimming.
				cipherList.add(line);
			}	
		} catch(Exception e) {
			// A read error after some lines leaves those lines in the list, and they are still
			// returned.
			log.debug("Error reading cyphersuites list file: ", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch(Exception e) {
					log.debug("Error closing cyphersuites list file: ", e);
				}
			}
		}
		
		return (cipherList == null) ? null : cipherList.toArray(new String[0]);
	}
	
	/**
	 * Cipher list, read from the file given by the system property if set,
	 * otherwise the list set with setCipherList
	 * @return cipher list
	 */
	public static String[] getCipherList() {
		String file = System.getProperty(PROPERTY_CIPHER_SUITES_FILE);
		// The property is checked on every call, so when it is set the file is read again each
		// time and the list given to setCipherList is ignored.
		return  (file == null) ? cipherList : getCipherList(file);
	}
	
	/**
	 * Set cipher list from outside
	 * 
	 * @param cipher list
	 */
	public static void setCipherList(final String[] cipher) {
		cipherList = cipher;
	}
}
