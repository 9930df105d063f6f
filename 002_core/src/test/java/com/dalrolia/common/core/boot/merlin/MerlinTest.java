/*
 * Checks that Merlin's string, password and file encryption each give back the original input.
 * Also checks that an encrypted file is an XML document carrying the source file's name and size.
 */
package com.dalrolia.common.core.boot.merlin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class MerlinTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cryptsAndUncryptsStrings() {
		Merlin merlin = new Merlin();
		String crypted = merlin.crypt("secret text");
		assertNotEquals("secret text", crypted);
		// A fresh instance decrypts the text, so the result does not depend on the instance that
		// encrypted it.
		assertEquals("secret text", new Merlin().uncrypt(crypted));
		assertEquals("pwd", merlin.uncryptPwd(merlin.cryptPwd("pwd")));
	}

	private void roundTrip(int version, int size) throws Exception {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 7 + 1);
		}
		File in = tmp.newFile();
		File crypted = tmp.newFile();
		File out = tmp.newFile();
		Files.write(in.toPath(), data);
		new Merlin(version).cryptFile(in, crypted);
		// Files written by either version are read back by a default instance.
		new Merlin().uncryptFile(crypted.getPath(), out.getPath());
		assertArrayEquals("version " + version + " size " + size, data, Files.readAllBytes(out.toPath()));
	}

	@Test
	public void filesOfEverySizeRoundTrip() throws Exception {
		// The sizes include empty input and lengths on either side of 16.
		for (int size : new int[] { 0, 1, 15, 16, 30, 100 }) {
			roundTrip(1, size);
			roundTrip(2, size);
		}
	}

	@Test
	public void cryptedFileIsWellFormedXml() throws Exception {
		File in = tmp.newFile("data.bin");
		File crypted = tmp.newFile("data.xar");
		Files.write(in.toPath(), "some content".getBytes());
		new Merlin().cryptFile(in.getPath(), crypted.getPath());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(crypted);
		assertEquals("data.bin", doc.getDocumentElement().getAttribute("fileName"));
		// The attribute holds the source length: "some content" is 12 bytes.
		assertEquals("12", doc.getDocumentElement().getAttribute("fileSize"));
	}
}
