/*
 * Checks FilePropertyUtil saving and loading property files in a folder, and reading a resource
 * found through a class loaded from a jar. It also checks that a failed save is reported and that
 * ApplicationLauncher leaves its update file in place. Missing files and resources come back as
 * empty Properties, with no exception.
 */
package com.dalrolia.common.core.util.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrolia.common.core.bytecode.ApplicationLauncher;
import com.dalrolia.common.core.bytecode.ChildJvm;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilePropertyUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Copied into a jar, so that its resources are looked up there. */
	public static class Anchor {
	}

	@Test
	public void savesAndLoadsFiles() {
		Properties props = new Properties();
		props.setProperty("k", "v");
		FilePropertyUtil.saveProperties(props, tmp.getRoot().getPath(), "p.properties", "header");
		assertEquals(props, FilePropertyUtil.getProperties(tmp.getRoot().getPath(), "p.properties"));
		assertTrue(FilePropertyUtil.getProperties(tmp.getRoot().getPath(), "missing.properties").isEmpty());
	}

	@Test
	public void unwritableFileIsReportedAndTheUpdateKept() throws Exception {
		File conf = tmp.newFolder("conf");
		// A directory in place of server.properties makes the save throw a RuntimeException.
		new File(conf, "server.properties").mkdir();
		Properties props = new Properties();
		props.setProperty("k", "v");
		try {
			FilePropertyUtil.saveProperties(props, conf.getPath(), "server.properties", "header");
			fail();
		} catch (RuntimeException expected) {
		}
		// the launcher keeps its update file for the next start
		File update = new File(conf, "newserver.properties");
		Files.writeString(update.toPath(), "file.property.util.test=1\n");
		ApplicationLauncher launcher = new ApplicationLauncher();
		launcher.setInstallDir(tmp.getRoot().getPath());
		try {
			launcher.loadProperties();
		} finally {
			// Clears the property the update file names, so a value set while loading does not
			// reach other tests.
			System.clearProperty("file.property.util.test");
		}
		assertTrue(update.isFile());
	}

	@Test
	public void loadsResourceOfAClassInAJar() throws Exception {
		String pkg = "com/dalrolia/common/core/util/property/";
		// The Anchor class bytes are copied into the jar, with j.properties under a "resources"
		// folder of the same package path. getProperties(Class, name) is expected to find it
		// there.
		File jar = ChildJvm.jar(tmp.newFile("p.jar"), pkg + "FilePropertyUtilTest$Anchor.class",
				Anchor.class.getResourceAsStream("FilePropertyUtilTest$Anchor.class").readAllBytes(),
				pkg + "resources/j.properties", "k=from jar");
		// A null parent keeps the application class path out of the lookup, so Anchor and its
		// resources come only from the jar.
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null);
		Class<?> anchor = loader.loadClass(Anchor.class.getName());
		assertEquals("from jar", FilePropertyUtil.getProperties(anchor, "j.properties").getProperty("k"));
		assertTrue(FilePropertyUtil.getProperties(anchor, "none.properties").isEmpty());
		// Closing the loader releases the jar it opened.
		loader.close();
	}
}
