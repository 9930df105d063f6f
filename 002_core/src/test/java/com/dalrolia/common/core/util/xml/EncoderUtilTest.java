/*
 * Writes the same XML text in the charset its prolog names and checks that xmlFileToString reads
 * it back unchanged, even when the encoding name is in lower case. The accented characters are
 * encoded differently in UTF-8 and ISO-8859-1, so reading with the wrong charset would change the
 * text.
 */
package com.dalrolia.common.core.util.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncoderUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void assertReadsBack(String declaredEncoding, String charset) throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"" + declaredEncoding + "\"?>\n<a>été à Noël</a>\n";
		File f = tmp.newFile();
		Files.write(f.toPath(), xml.getBytes(Charset.forName(charset)));
		assertEquals(xml, EncoderUtil.xmlFileToString(f.getPath()));
	}

	@Test
	public void readsFileInTheEncodingItsPrologNames() throws Exception {
		assertReadsBack("UTF-8", "UTF-8");
		assertReadsBack("utf-8", "UTF-8");
		assertReadsBack("ISO-8859-1", "ISO-8859-1");
	}
}
