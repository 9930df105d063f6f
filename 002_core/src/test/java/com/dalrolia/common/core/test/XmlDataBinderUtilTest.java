/*
 * Reads and writes a one-property XmlProperties document through XmlDataBinderUtil, under the
 * check modes CHECK_NONE, CHECK_TO_FILE and CHECK_TO_ALL. It also checks FileCompareUtil on equal
 * and differing XML files. Inputs are written into a per-test temporary folder. A failed
 * comparison is expected to surface as JUnit 3's AssertionFailedError.
 */
package com.dalrolia.common.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import junit.framework.AssertionFailedError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalrolia.common.core.util.property.XmlProperties;

public class XmlDataBinderUtilTest {

	/**
	 * The exact text the writer is expected to produce for k1=v1, with its declaration, four-space
	 * indent and trailing newline; it is also reused as reader input.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<XmlProperties>\n"
			+ "    <XmlProperty property=\"k1\" value=\"v1\"/>\n</XmlProperties>\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 into the temporary folder and returns its path, the form the
	 * utilities take.
	 */
	private String write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void readerReadsWritesBackAndCompares() throws Exception {
		String input = write("in.xml", XML);
		XmlProperties props = new XmlProperties();
		// Only the root name, target object, input path and check mode are given; the other
		// arguments stay null or false.
		XmlDataBinderUtil.XmlDataBinderReader("XmlProperties", props, null, false, null, null, input, null, null,
				XmlDataBinderUtil.CHECK_TO_ALL);
		assertEquals("v1", props.getProperty("k1"));

		String other = write("other.xml", XML.replace("v1", "v2"));
		try {
			// The same input checked against a file where v1 became v2 must raise
			// AssertionFailedError, which the empty catch treats as success.
			XmlDataBinderUtil.XmlDataBinderReader("XmlProperties", new XmlProperties(), null, false, null, null, input,
					other, null, XmlDataBinderUtil.CHECK_TO_FILE);
			fail("a different expected file must fail the check");
		} catch (AssertionFailedError expected) {
		}
	}

	@Test
	public void writerChecksAgainstTheExpectedFile() throws Exception {
		XmlProperties props = new XmlProperties();
		props.setProperty("k1", "v1");
		// With no expected file and CHECK_NONE, the writer returns the XML text, compared here
		// character for character.
		assertEquals(XML, XmlDataBinderUtil.XmlDataBinderWriter(null, "XmlProperties", props, null, false, null, null, null,
				XmlDataBinderUtil.CHECK_NONE));
		// The expected file holds the same text, so CHECK_TO_ALL passes without throwing.
		XmlDataBinderUtil.XmlDataBinderWriter(null, "XmlProperties", props, null, false, null, null, write("out.xml", XML),
				XmlDataBinderUtil.CHECK_TO_ALL);
	}

	@Test
	public void compareXmlFilePassesOnEqualFilesOnly() throws Exception {
		FileCompareUtil.compareXmlFile(write("a.xml", XML), write("b.xml", XML));
		try {
			// Files that differ only in the attribute value k1 versus k2 must not compare equal.
			FileCompareUtil.compareXmlFile(write("c.xml", XML), write("d.xml", XML.replace("k1", "k2")));
			fail("different files compared equal");
		} catch (AssertionFailedError expected) {
		}
	}
}
