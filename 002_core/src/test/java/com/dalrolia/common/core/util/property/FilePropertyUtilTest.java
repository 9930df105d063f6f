package com.dalrolia.common.core.util.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.bytecode.ChildJvm;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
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
	public void loadsResourceOfAClassInAJar() throws Exception {
		String pkg = "com/dalrolia/common/core/util/property/";
		File jar = ChildJvm.jar(tmp.newFile("p.jar"), pkg + "FilePropertyUtilTest$Anchor.class",
				Anchor.class.getResourceAsStream("FilePropertyUtilTest$Anchor.class").readAllBytes(),
				pkg + "resources/j.properties", "k=from jar");
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null);
		Class<?> anchor = loader.loadClass(Anchor.class.getName());
		assertEquals("from jar", FilePropertyUtil.getProperties(anchor, "j.properties").getProperty("k"));
		assertTrue(FilePropertyUtil.getProperties(anchor, "none.properties").isEmpty());
		loader.close();
	}
}
