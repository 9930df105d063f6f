package com.dalrolia.common.core.util.xml;

import org.apache.xerces.util.EncodingMap;

/**
 * Maps the IANA encoding names found in XML declarations to Java charset names.
 */
public class IANAJavaEncodingMap {

	/**
	 * The IANA name of the encoding that XML files are written in: the "xml.encoding" system
	 * property, UTF-8 by default.
	 */
	public static String getDefaultXMLFileEncoding() {
		return System.getProperty("xml.encoding", "UTF-8");
	}

	/**
	 * @return the Java charset name for the IANA name, or the name itself where none is known
	 */
	public static String getIANA2JavaMapping(String ianaEncoding) {
		if (ianaEncoding == null) {
			return null;
		}
		String javaEncoding = EncodingMap.getIANA2JavaMapping(ianaEncoding.trim().toUpperCase());
		return (javaEncoding != null) ? javaEncoding : ianaEncoding.trim();
	}
}
