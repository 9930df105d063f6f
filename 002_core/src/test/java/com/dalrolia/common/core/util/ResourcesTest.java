/*
 * Checks the resource helpers. ResIntl formats localized messages with arguments, ResLoader finds
 * files beside a class, and ResUser stores typed user preferences under a node path. The user
 * preference root is pointed at a temporary folder before any Preferences use, and the test node
 * is removed after all tests.
 */
package com.dalrolia.common.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.prefs.Preferences;

import com.dalrolia.common.core.extractor.StringExtractor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourcesTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	/**
	 * The node path shared by both preference tests and removed in dropTheNode.
	 */
	private static final String PATH = "dalrolia/test/ResourcesTest";

	@BeforeClass
	public static void useATemporaryUserHome()
	{
		// read once, when the first Preferences tree is built
		System.setProperty("java.util.prefs.userRoot", home.getRoot().getPath());
	}

	@AfterClass
	public static void dropTheNode() throws Exception
	{
		Preferences node = Preferences.userRoot().node(PATH);
		// removeNode then flush writes the removal to the backing files in the temporary home.
		node.removeNode();
		Preferences.userRoot().flush();
	}

	@Test
	public void messagesWithArguments()
	{
		Object[] args = { "Ann", Integer.valueOf(3) };
		// The arguments fill the message's placeholders in order, the name and then the count 3.
		assertEquals("Hello Ann, you have 3 new messages", ResIntl.get(this, "greeting", args));
		// A key with no message gives ??? instead of null or an exception.
		assertEquals("???", ResIntl.get(this, "missing"));
		assertTrue(ResIntl.get(new StringExtractor(), "syntaxError8").startsWith("Syntax error"));

		assertNotNull(ResLoader.get(LipsumUtil.class, "lipsum.properties"));
		// A file that is not beside this class gives null.
		assertNull(ResLoader.get(this, "none.properties"));
	}

	@Test
	public void userPreferencesPutAndGet() throws Exception
	{
		assertEquals("first", ResUser.get(ResUser.USER, PATH, "name", "first"));
		// The first get already stored first, so the second call's default is ignored.
		assertEquals("first", ResUser.get(ResUser.USER, PATH, "name", "second"));
		ResUser.put(ResUser.USER, PATH, "name", "third");
		assertEquals("third", ResUser.get(ResUser.USER, PATH, "name", "x"));

		ResUser.putInt(ResUser.USER, PATH, "width", 640);
		assertEquals(640, ResUser.getInt(ResUser.USER, PATH, "width", 0));
		// The double overload does not see the int stored under width and falls back to 2.5, so
		// values of different types are kept apart.
		assertEquals(2.5, ResUser.getInt(ResUser.USER, PATH, "width", 2.5), 0.0);
		assertTrue(ResUser.getBoolean(ResUser.USER, PATH, "on", true));
		assertTrue(ResUser.isPropertyExist(ResUser.USER, PATH, ResUser.TYPE_INT, "width"));

		ResUser.removeUserProperty(PATH, ResUser.TYPE_STRING, "name");
		assertFalse(ResUser.isPropertyExist(ResUser.USER, PATH, ResUser.TYPE_STRING, "name"));

		Preferences.userRoot().flush();
		// After flush the node is expected as prefs.xml under .java/.userPrefs in the temporary
		// home.
		assertTrue(new File(home.getRoot(), ".java/.userPrefs/" + PATH + "/prefs.xml").isFile());
	}
}
