package com.dalrolia.common.core.util.property;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Writes a property file.
 */
public class FileProperty {

	/**
	 * Writes the properties, with the header as a comment line, in the form Properties.load reads.
	 */
	public static void store(Properties props, OutputStream os, String header) throws IOException {
		props.store(os, header);
	}
}
