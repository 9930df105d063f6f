/*
 * Loads small XML files into XmlConfigProperty through XmlUtil with schema use off, then reads
 * each leaf back as a typed property keyed by the prefix and the tag path, as in
 * "app.server.port". It also round-trips XmlProperties through its XML string form. The @After
 * method resets global validation to null, so the FALSE set in the last test does not reach other
 * tests.
 */
package com.dalrolia.common.core.util.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalrolia.common.core.util.xml.XmlUtil;

public class XmlConfigPropertyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Map<String, Object> noSchema() {
		// UseSchema set to FALSE lets these schema-less files load. The map is a mutable HashMap
		// copy rather than the singleton itself.
		return new HashMap<String, Object>(Collections.singletonMap("UseSchema", Boolean.FALSE));
	}

	@Test
	public void tagPathsBecomeTypedProperties() throws Exception {
		File file = tmp.newFile("config.xml");
		Files.write(file.toPath(), ("<server><port>80</port><secure mode=\"tls\">true</secure>"
				+ "<timeout>PT1M</timeout><color>[1;2;3]</color><name>demo</name></server>").getBytes("UTF-8"));
		XmlConfigProperty config = new XmlConfigProperty("app");
		XmlUtil.xmlFileToObjects("server", file.getPath(), config, noSchema());

		assertEquals(80, config.getIntProperty("app.server.port", 0));
		assertEquals(true, config.getBooleanProperty("app.server.secure", false));
		// An element's attributes are kept apart from its value, here mode="tls".
		assertEquals("tls", config.getPropertyAttributes("app.server.secure").get("mode"));
		// PT1M is an XML duration of one minute, which is 60000 ms.
		assertEquals(60000L, config.getXmlDurationProperty("app.server.timeout", null).getMsDuration());
		// "[1;2;3]" converts to a Color with red 1, green 2 and blue 3.
		assertEquals(new Color(1, 2, 3), config.getProperty("app.server.color", Color.class, null));
		assertEquals("demo", config.getStringProperty("app.server.name", null));
		// "app.server" has only child elements and no value of its own, so the default 7 comes
		// back.
		assertEquals(7, config.getIntProperty("app.server", 7));
		// Five leaves give five properties: port, secure, timeout, color and name.
		assertEquals(5, config.getPropertySet().length);
	}

	@Test
	public void childNamedLikeItsParentKeepsFollowingKeys() throws Exception {
		File file = tmp.newFile("same.xml");
		Files.write(file.toPath(), "<server><Server>x</Server><port>80</port></server>".getBytes("UTF-8"));
		XmlConfigProperty config = new XmlConfigProperty("app");
		XmlUtil.xmlFileToObjects("server", file.getPath(), config, noSchema());

		// The child "Server", which differs from its parent only in case, is read back under
		// "app.server". The port that follows it keeps the key "app.server.port".
		assertEquals("x", config.getStringProperty("app.server", null));
		assertEquals(80, config.getIntProperty("app.server.port", 0));
	}

	@After
	public void resetValidation() {
		XmlUtil.setGlobalValidating(null);
	}

	@Test
	public void xmlPropertiesExportThenImport() {
		// No schema manager knows XmlProperties.xsd here: write and read without validation.
		XmlUtil.setGlobalValidating(Boolean.FALSE);
		XmlProperties props = new XmlProperties();
		props.setProperty("user", "alice");
		props.setProperty("lang", "fr");
		String xml = props.exportXmlString();

		XmlProperties back = new XmlProperties();
		// Importing the exported string restores each property, and a name never set reads back as
		// null.
		back.importXmlString(xml);
		assertEquals("alice", back.getProperty("user"));
		assertEquals("fr", back.getProperty("lang"));
		assertNull(back.getProperty("other"));
	}
}
