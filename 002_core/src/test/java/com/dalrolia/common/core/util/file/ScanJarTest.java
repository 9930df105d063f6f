/*
 * Builds a folder holding two jars and a plain text file, then checks how ScanJar reads a property
 * file from one jar or from every jar in a folder, and how it lists matching jar entries or hands
 * them to a consumer. Results are keyed by the opened JarFile, whose getName gives back the path
 * it was opened with.
 */
package com.dalrolia.common.core.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrolia.common.core.bytecode.ChildJvm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScanJarTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void propertiesAndEntriesOfJarsAndFolders() throws Exception {
		File dir = tmp.newFolder("lib");
		File jar = ChildJvm.jar(new File(dir, "a.jar"), "META-INF/x.properties", "k=v", "a/b.xml", "<b/>", "c/my.properties", "n=1");
		ChildJvm.jar(new File(dir, "other.jar"), "a/c.xml", "<c/>");
		Files.writeString(new File(dir, "notajar.txt").toPath(), "text");

		Map<JarFile, Properties> one = ScanJar.scanPropertyFileInJarFileOrFolder(jar.getPath(), "META-INF/x.properties");
		assertEquals("v", one.values().iterator().next().getProperty("k"));
		Map<JarFile, Properties> folder = ScanJar.scanPropertyFileInJarFileOrFolder(dir.getPath(), "META-INF/x.properties");
		// Only a.jar holds META-INF/x.properties, and notajar.txt must be passed over without an
		// error, so the map has one entry.
		assertEquals(1, folder.size());
		assertEquals(jar.getPath(), folder.keySet().iterator().next().getName());
		assertNull(ScanJar.scanPropertyFileInJarFile(jar.getPath(), "none.properties"));

		List<String> used = new ArrayList<String>();
		// The suffix ".XML" matches "a/b.xml" regardless of case. Matching names go to the
		// consumer, and the returned list stays empty.
		assertEquals(0, ScanJar.scanEntryInJarFile(jar.getPath(), used::add, ".XML").size());
		assertEquals(List.of("a/b.xml"), used);
		// The "c/" prefix and ".properties" suffix keep c/my.properties and leave out
		// META-INF/x.properties.
		assertEquals(List.of("c/my.properties"), ScanJar.scanEntryInJarFile(jar.getPath(), "c/", ".properties"));
		// The property file is found by its bare file name, without its c/ directory.
		assertEquals("1", ScanJar.getPropertyFileInJarFile(jar.getPath(), "my.properties").get(0).getProperty("n"));
	}
}
