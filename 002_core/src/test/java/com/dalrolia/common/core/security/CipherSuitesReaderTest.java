/*
 * Checks which source getCipherList uses. A file named by a system property wins over a list set
 * in code, even when the file is empty, and clearing the property brings the set list back.
 */
package com.dalrolia.common.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CipherSuitesReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void reset() {
		// The property and the static list both apply to the whole process, so they are cleared
		// after each test to keep other tests from seeing them.
		System.clearProperty(CipherSuitesReader.PROPERTY_CIPHER_SUITES_FILE);
		CipherSuitesReader.setCipherList(null);
	}

	@Test
	public void fileNamedByThePropertyWinsOverTheSetList() throws Exception {
		String[] fromFile = { "TLS_AES_128_GCM_SHA256", "TLS_AES_256_GCM_SHA384" };
		String[] set = { "TLS_CHACHA20_POLY1305_SHA256" };
		File file = folder.newFile("suites.txt");
		// Writes one suite name per line.
		Files.write(file.toPath(), Arrays.asList(fromFile));
		CipherSuitesReader.setCipherList(set);
		System.setProperty(CipherSuitesReader.PROPERTY_CIPHER_SUITES_FILE, file.getPath());
		assertArrayEquals(fromFile, CipherSuitesReader.getCipherList());

		// An empty file gives no list, the set list is still ignored.
		Files.write(file.toPath(), new byte[0]);
		// The result follows the rewritten file, so the file is read again on this call instead of
		// reusing the earlier content.
		assertNull(CipherSuitesReader.getCipherList());

		System.clearProperty(CipherSuitesReader.PROPERTY_CIPHER_SUITES_FILE);
		assertArrayEquals(set, CipherSuitesReader.getCipherList());
	}
}
