/*
 * Checks that InterfaceExplorer finds the classes implementing Invocator, first in a directory of
 * compiled classes and then in a jar inside a subfolder. A shared helper sets the scan directory,
 * file extension, recursion flag, package filter and interface filter, and then calls
 * loadInterfaces. The tests read the result only through getImplementedInterfaceByName, comparing
 * it with the same two expected classes each time.
 */
package com.dalrolia.common.core.bytecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrolia.common.core.bytecode.interfaces.Invocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InterfaceExplorerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final Set<Class<?>> INVOCATORS = new HashSet<Class<?>>(
			Arrays.asList(MethodInvocator.class, CachedMethodInvocator.class));

	/**
	 * Every setting must be in place before loadInterfaces runs the scan; after that, the returned
	 * explorer is only read.
	 */
	private static InterfaceExplorer explorer(String dir, String ext, boolean recursive) {
		InterfaceExplorer explorer = new InterfaceExplorer();
		explorer.setScanDirectory(dir);
		explorer.setRecursiveScan(recursive);
		explorer.setFileFilter(new String[] { ext });
		explorer.setPackageFilter(new String[] { "com.dalrolia.common.core.bytecode" });
		explorer.setInterfaceFilter(new String[] { Invocator.class.getName() });
		explorer.loadInterfaces();
		return explorer;
	}

	@Test
	public void findsImplementationsInClassDirectory() throws Exception {
		// Finds the directory the Invocator class was loaded from, going through its URI so that
		// escaped characters in the location are decoded into a plain file path.
		String classes = new File(Invocator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		InterfaceExplorer explorer = explorer(classes, "class", true);
		assertEquals(INVOCATORS, explorer.getImplementedInterfaceByName(Invocator.class.getName()));

		// a directory outside the scan directory gives the class names of its own files
		InterfaceExplorer other = explorer(tmp.getRoot().getPath(), "class", true);
		// This explorer's own scan directory is the empty temporary folder, so the expected
		// classes can come only from the directory passed to this second load.
		other.loadInterfaces(classes);
		assertEquals(INVOCATORS, other.getImplementedInterfaceByName(Invocator.class.getName()));
	}

	@Test
	public void findsImplementationsInJarOfSubDirectory() throws Exception {
		File jar = new File(tmp.newFolder("lib"), "invocators.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// ClassUtil and Invocator itself also go into the jar, but the expected set holds only
			// the two invocator classes.
			for (Class<?> c : new Class<?>[] { MethodInvocator.class, CachedMethodInvocator.class, ClassUtil.class, Invocator.class }) {
				String entry = c.getName().replace('.', '/') + ".class";
				out.putNextEntry(new ZipEntry(entry));
				try (InputStream in = c.getClassLoader().getResourceAsStream(entry)) {
					out.write(in.readAllBytes());
				}
			}
		}
		// A file with another extension sits beside the lib folder, so the extension filter has
		// something to skip.
		tmp.newFile("readme.txt");

		// The jar is one level down in lib, so a non-recursive scan of the root finds nothing and
		// the lookup gives null, while a recursive scan reaches the jar.
		assertNull(explorer(tmp.getRoot().getPath(), "jar", false).getImplementedInterfaceByName(Invocator.class.getName()));
		assertEquals(INVOCATORS, explorer(tmp.getRoot().getPath(), "jar", true).getImplementedInterfaceByName(Invocator.class.getName()));
	}
}
