package com.dalrolia.common.core.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String LIST = "<list>\n <a id=\"1\">x</a>\n <ab id=\"9\">no</ab>\n <a id=\"2\"><b>y</b></a>\n</list>";

	@Test
	public void cutsXmlTextIntoPieces() throws Exception {
		Map<String, String> pieces = new HashMap<String, String>();
		pieces.put("1", "<a id=\"1\">x</a>");
		pieces.put("2", "<a id=\"2\"><b>y</b></a>");
		assertEquals(pieces, XmlStringUtil.cutXml(LIST, "a", "id"));
		assertEquals(Arrays.asList("<a id=\"1\">x</a>", "<a id=\"2\"><b>y</b></a>"), XmlStringUtil.cutXmlAndGetListByTag(LIST, "a", false));
		assertEquals(Arrays.asList("x", "<b>y</b>"), XmlStringUtil.cutXmlAndGetListByTag(LIST, "a", true));
		assertEquals(Arrays.asList("1", "2"), XmlStringUtil.cutXmlAndGetListByAttribute(LIST, "a", "id"));
		assertEquals("<a id=\"1\">x</a>", XmlStringUtil.cutXmlAndGetFirstOccurenceByTag(LIST, "a"));
		assertEquals(Arrays.asList("<v>1</v>", "<v>2</v>"), XmlStringUtil.cutXmlAndGetListByContiguousTag("<v>1</v>\n<v>2</v>\n\n<v>3</v>", "v", false));
		assertEquals(Arrays.asList("<v>1</v>", "<v>1</v>"), XmlStringUtil.cutXmlAndGetListByContiguousTag("<v>1</v>\n<v>1</v>", "v", false));
		assertEquals(Arrays.asList("1", "2"), XmlStringUtil.cutXmlAndGetListByContiguousTag("<v>1</v>\n<v>2</v>\n\n<v>3</v>", "v", true));

		assertEquals("<a id=\"1\">x</a>", XmlUtil.cutXml(LIST, "a", "id").get("1"));
		assertEquals(Arrays.asList("x", "<b>y</b>"), XmlUtil.cutXmlAndGetListByTag("<a>x</a><a><b>y</b></a>", "a", true));
		// XmlUtil matches plain text: "<ab" opens a piece that runs to the next "</a>"
		assertEquals(Arrays.asList("1", "9"), XmlUtil.cutXmlAndGetListByAttribute(LIST, "a", "id"));
		assertEquals("<a id=\"1\">x</a>", XmlUtil.cutXmlAndGetFirstOccurenceByTag(LIST, "a"));
	}

	@Test
	public void textHelpersStopAtTheirBounds() {
		// nothing but blanks up to the end: the end is returned, no character past it is read
		assertEquals(3, XmlStringUtil.jumpCharacters(new StringBuffer("a  "), XmlStringUtil.JUMPCHARS, 1));
		assertEquals(Collections.emptyMap(), XmlUtil.cutXml("<a name=\"x\">y</a>", "a", "id"));
		assertEquals(Collections.emptyList(), XmlUtil.cutXmlAndGetListByAttribute("<a name=\"x\">y</a>", "a", "id"));
	}

	@Test(timeout = 5000)
	public void unclosedTagEndsTheScan() {
		String xml = "<a id=\"1\">x</a><a id=\"2\">y";
		assertEquals(Arrays.asList("<a id=\"1\">x</a>"), XmlUtil.cutXmlAndGetListByTag(xml, "a", false));
		assertEquals(Collections.singletonMap("1", "<a id=\"1\">x</a>"), XmlUtil.cutXml(xml, "a", "id"));
		assertEquals(Arrays.asList("1"), XmlUtil.cutXmlAndGetListByAttribute(xml, "a", "id"));
	}

	@Test
	public void concatenatesPiecesOfFilesAndAddsSchemas() throws Exception {
		File dir = tmp.newFolder("formulas");
		EncoderUtil.StringToXmlFile(new File(dir, "f1.xml").getPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<r><F n=\"1\"/><F n=\"2\">b</F></r>");
		EncoderUtil.StringToXmlFile(new File(dir, "f2.xml").getPath(), "<r><F n=\"3\">c</F></r>");
		EncoderUtil.StringToXmlFile(new File(dir, "other.txt").getPath(), "<r><F n=\"4\">d</F></r>");
		String all = XmlStringUtil.concatAllXmlPieces(dir.getPath(), "Formulas", "F", "f", ".xml");
		assertTrue(all, all.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Formulas xmlns:xsi="));
		assertTrue(all, all.endsWith(">\n<F n=\"2\">b</F>\n<F n=\"3\">c</F>\n</Formulas>"));

		String withSchema = XmlUtil.addSchemaToXmlString("<rx/><r a=\"1\">t</r>", "r.xsd", "r");
		assertEquals("<rx/><r" + com.dalrolia.common.core.xml.XmlDataBinder.getSchemaDefinition("r.xsd") + " a=\"1\">t</r>", withSchema);
		assertEquals(withSchema, XmlUtil.addSchemaToXmlString(withSchema, "r.xsd", "r"));

		assertTrue(XmlUtil.isCDataSection("<![CDATA[a<b]]>"));
		assertFalse(XmlUtil.isCDataSection(" <![CDATA[a]]>"));
		assertEquals("a<b", XmlUtil.removeCDataSection(XmlUtil.setCDataSection("a<b")));
		assertEquals("<![CDATA[x]]>", XmlUtil.setCDataSection("<![CDATA[x]]>"));
	}

	@Test
	public void writesAndReadsFilesInTheirDeclaredEncoding() throws Exception {
		String[][] cases = { { "UTF-8", "UTF8", "\u00e9t\u00e9 \u20ac" }, { "ISO-8859-1", "ISO8859_1", "\u00e9t\u00e9" }, { "UTF-16", "UTF-16", "\u00e9t\u00e9 \u20ac" } };
		for (String[] c : cases) {
			String text = "<?xml version=\"1.0\" encoding=\"" + c[0] + "\"?>\n<a>" + c[2] + "</a>\n";
			assertEquals(c[1], EncoderUtil.getXmlEncoding(text));
			File file = new File(tmp.getRoot(), c[0] + ".xml");
			EncoderUtil.StringToXmlFile(file.getPath(), text);
			assertTrue(c[0], Arrays.equals(text.getBytes(c[0]), Files.readAllBytes(file.toPath())));
			String back = EncoderUtil.xmlFileToString(file.getPath());
			// a UTF-16 file starts with its byte order mark, which is read back as the first character
			assertEquals(c[0], text, back.startsWith("\ufeff") ? back.substring(1) : back);
		}
		assertEquals("UTF-16BE", EncoderUtil.detectEncoding("\u00fe\u00ff\u0000<"));
		assertEquals("UTF-16LE", EncoderUtil.detectEncoding("<\u0000?\u0000"));
		assertEquals("", EncoderUtil.detectEncoding("<?xml version=\"1.0\"?>"));
		assertEquals(EncoderUtil.XML_ENCODING, EncoderUtil.detectEncoding("plain"));
		assertEquals("UTF8", EncoderUtil.getXmlEncoding("<?xml version=\"1.0\"?><a/>"));
		assertEquals("ISO8859_1", EncoderUtil.getXmlEncoding("<?xml version='1.0' encoding='ISO-8859-1'?><a/>"));

		// without an encoding in the declaration the file is UTF-8, whatever words the body holds
		String plain = "<?xml version=\"1.0\"?>\n<a>encoding \u00e9t\u00e9</a>\n";
		File file = new File(tmp.getRoot(), "plain.xml");
		EncoderUtil.StringToXmlFile(file.getPath(), plain);
		assertTrue(Arrays.equals(plain.getBytes("UTF-8"), Files.readAllBytes(file.toPath())));
		assertEquals(plain, EncoderUtil.xmlFileToString(file.getPath()));
	}
}
