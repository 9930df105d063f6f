/*
 * Writes UserAccess, Habilitation, NetworkAccess and URLNetworkAccess beans to XML through XmlUtil
 * and reads them back into new beans to check which fields survive. The write and read helpers
 * share options that turn off schema use. Because read fills the bean it is given, a test can
 * preset a field such as the authentication mode before reading. A last part drives XmlDataBinder
 * directly to show that an automatic attribute registered for a tag is written on each document.
 */
package com.dalrolia.common.core.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrolia.common.core.util.xml.XmlUtil;
import com.dalrolia.common.core.xml.XmlDataBinder;
import com.dalrolia.common.core.xml.XmlDataBinderSymbol;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The access beans written as XML through XmlUtil and read back.
 */
public class AccessBeansXmlTest {

	/**
	 * Schema use is turned off for every write and read in these tests.
	 */
	private static Map<String, String> options() {
		Map<String, String> options = new HashMap<String, String>();
		options.put(XmlDataBinderSymbol.USE_SCHEMA, "false");
		return options;
	}

	private static String write(Object bean) throws Exception {
		return XmlUtil.objectsToXmlString(null, bean, null, options());
	}

	/**
	 * Fills the given bean and returns it, so the caller picks the bean's type and can preset
	 * fields before reading.
	 */
	private static <T> T read(String xml, T bean) throws Exception {
		XmlUtil.xmlStringToObjects(xml, bean, options());
		return bean;
	}

	@Test
	public void userAccessKeepsItsPasswordInItsMode() throws Exception {
		UserAccess access = new UserAccess();
		access.setAuthentication(UserAccess.SENTINEL2_PWD);
		access.setLogin("bob");
		access.setPassword("s3cret");
		String xml = write(access);
		// In the SENTINELV2 mode, the mode is written as an attribute and the password appears
		// only in crypted form.
		assertTrue(xml, xml.contains("authentication=\"SENTINELV2\""));
		assertFalse(xml, xml.contains("s3cret"));

		UserAccess back = read(xml, new UserAccess());
		assertEquals(UserAccess.SENTINEL2_PWD, back.getAuthentication());
		assertEquals("bob", back.getLogin());
		assertEquals("s3cret", back.getPassword());

		// the encrypt mode writes no attribute: the reader names the mode
		access = new UserAccess();
		access.setAuthentication(UserAccess.SENTINEL_ENCRYPT);
		access.setPassword("s3cret");
		xml = write(access);
		assertFalse(xml, xml.contains("authentication="));
		back = new UserAccess();
		back.setAuthentication(UserAccess.SENTINEL_ENCRYPT);
		// getPlainPassword gives the uncrypted text, which is the password that was set before
		// writing.
		assertEquals("s3cret", read(xml, back).getPlainPassword());

		// an attribute registered for the tag is written on each access, the mode of one is not
		XmlDataBinder binder = new XmlDataBinder();
		binder.activateOptions(options());
		// Registered once on the binder for the access tag name, so it applies to every document
		// whose root uses that tag.
		binder.addAutomaticAttribute(access.getMainTagName(), "version", "1");
		StringWriter out = null;
		for (String mode : new String[] { UserAccess.SENTINEL2_PWD, UserAccess.SENTINEL_ENCRYPT }) {
			access = new UserAccess();
			access.setAuthentication(mode);
			// clearDoc empties the document before each pass, so each pass writes one access from
			// scratch; only the writer from the last pass is checked.
			binder.clearDoc();
			binder.setRootObject(access);
			binder.setRootNode(access.getMainTagName());
			assertTrue(binder.objectsToXml(out = new StringWriter()));
		}
		// The last pass used the encrypt mode, so its output must carry version but no
		// authentication attribute.
		assertTrue(out.toString(), out.toString().contains("version=\"1\"") && !out.toString().contains("authentication="));
	}

	@Test
	public void habilitationKeepsScopeAndValue() throws Exception {
		Habilitation back = read(write(new Habilitation("group", "admins")), new Habilitation());
		assertEquals("group", back.getScope());
		assertEquals("admins", back.getScopeValue());

		// An empty element resets a preset bean to the public scope with an empty value.
		back = read("<Habilitation/>", new Habilitation("private", "x"));
		assertEquals("public", back.getScope());
		assertEquals("", back.getScopeValue());

		// only a whole scope name is accepted
		for (String bad : new String[] { "pub", "private public" }) {
			try {
				back.set(bad, "x");
				fail("not a scope: " + bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void networkAccessesKeepHostPortServiceAndUrl() throws Exception {
		NetworkAccess back = read(write(new NetworkAccess("host1", 1234)), new NetworkAccess());
		assertEquals("host1", back.getHost());
		assertEquals(1234, back.getPort());

		NetworkAccess byIp = new NetworkAccess();
		byIp.setIp("10.1.2.3");
		byIp.setService("ldap");
		// An access given only by IP and service reads back with no host and with port -1.
		back = read(write(byIp), new NetworkAccess());
		assertNull(back.getHost());
		assertEquals("10.1.2.3", back.getIp());
		assertEquals("ldap", back.getService());
		assertEquals(-1, back.getPort());

		URLNetworkAccess url = new URLNetworkAccess();
		// The ampersands are escaped in the XML and restored on reading, so the URL comes back
		// unchanged.
		url.setUrl("http://h/x?a=1&b=2");
		assertEquals("http://h/x?a=1&b=2", read(write(url), new URLNetworkAccess()).getUrl());
	}
}
