/*
 * Runs the Xar ant task on a generated jar, then reads classes and resources back through
 * XarResourcePath, XarResourceContainer and a byte-stream URL. Both jars carry the same entries
 * but different res/a.txt text, so the text that comes back shows which container answered.
 */
package com.dalrolia.common.core.boot.ant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.boot.xar.XarResourceContainer;
import com.dalrolia.common.core.boot.xar.XarResourcePath;
import com.dalrolia.common.core.boot.xar.url.ByteStreamHandler;
import com.dalrolia.common.core.bytecode.ChildJvm;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XarTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private byte[] classBytes() throws Exception {
		// The jars hold this test's own compiled class, which gives real class bytes to compare
		// against at lookup.
		return getClass().getResourceAsStream("XarTest.class").readAllBytes();
	}

	private File jar(String name, String text) throws Exception {
		return ChildJvm.jar(new File(tmp.getRoot(), name), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nSpecification-Title: Lib " + name + "\n",
				"com/dalrolia/common/core/boot/ant/XarTest.class", classBytes(), "res/a.txt", text);
	}

	@Test
	public void antTaskMakesXarThatResourcesAreReadFrom() throws Exception {
		File jar = jar("lib.jar", "from xar");
		File plainJar = jar("plain.jar", "from jar");
		File build = tmp.newFile("build.xml");
		// The fileset takes only lib.jar and detelejar is true. The task is expected to write
		// lib.xar beside it and delete the jar, while plain.jar stays a plain jar.
		Files.writeString(build.toPath(), "<project default=\"xar\"><taskdef name=\"xar\" classname=\"" + Xar.class.getName() + "\"/>"
				+ "<target name=\"xar\"><xar detelejar=\"true\"><fileset dir=\"" + tmp.getRoot() + "\" includes=\"lib.jar\"/></xar></target></project>");
		Project project = new Project();
		project.init();
		ProjectHelper.configureProject(project, build);
		project.executeTarget("xar");

		File xar = new File(tmp.getRoot(), "lib.xar");
		assertTrue(xar.isFile());
		assertTrue(!jar.exists());

		XarResourcePath path = new XarResourcePath(new File[] { xar, plainJar });
		// A class is looked up by its dotted name and comes back as the exact bytes stored in the
		// jar.
		assertArrayEquals(classBytes(), path.getResource("com.dalrolia.common.core.boot.ant.XarTest", false).getData());
		assertEquals("from xar", new String(path.getResource("res/a.txt", true).getData()));
		// removed from the xar, the next container serves it
		byte[] fromJar = path.getResource("res/a.txt", false).getData();
		assertEquals("from jar", new String(fromJar));
		assertNull(path.getResource("res/none.txt", false));

		XarResourceContainer container = new XarResourceContainer(xar);
		assertTrue(container.isResource("res/a.txt"));
		// The title comes from the Specification-Title line of the jar's manifest.
		assertEquals("Lib lib.jar", container.getTitle());

		// The handler serves the bytes it was built with, so the URL's stream returns the plain
		// jar's text.
		URL url = new URL(null, ByteStreamHandler.BYTE_PROTOCOL + ":res/a.txt", new ByteStreamHandler(fromJar));
		assertEquals("from jar", new String(url.openStream().readAllBytes()));
	}
}
