/*
 * Exercises FileUtilities on path names, file validation, charset-aware save and load, copy,
 * recursive delete, zip archiving and delete-on-exit, each against a TemporaryFolder that JUnit
 * creates fresh for every test. The delete-on-exit case runs DeleteOnExit in a child JVM, so the
 * parent can check the folder after that JVM has exited.
 */
package com.dalrolia.common.core.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.bytecode.ChildJvm;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilitiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Registers the directory given as argument for deletion, then exits. */
	public static class DeleteOnExit {
		public static void main(String[] args) {
			FileUtilities.deleteOnExit(new File(args[0]));
		}
	}

	@Test
	public void names() {
		// Both kinds of separator count here. The base name drops only the last extension and
		// gives "c.tar", while the file name keeps "c.tar.gz".
		assertEquals("c.tar", FileUtilities.getBaseName("a/b\\c.tar.gz"));
		assertEquals("c.tar.gz", FileUtilities.getFileName("a/b\\c.tar.gz"));
		assertEquals("a\\b", FileUtilities.getDirName("a\\b/c.xml"));
		assertEquals("", FileUtilities.getDirName("c.xml"));
		assertEquals("a/b/xml", FileUtilities.packageToValidPathName("a.b.xml"));
	}

	@Test
	public void validateCopyDeleteAndStrings() throws Exception {
		File file = tmp.newFile("f.txt");
		// validateFile is expected to return true for a missing path or a directory and false for
		// an existing regular file. createDirectory on that file's path returns null.
		assertTrue(FileUtilities.validateFile(new File(tmp.getRoot(), "missing")));
		assertTrue(FileUtilities.validateFile(tmp.getRoot()));
		assertFalse(FileUtilities.validateFile(file));
		assertEquals(null, FileUtilities.createDirectory(file.getPath()));

		FileUtilities.saveString(file.getPath(), "ISO-8859-1", "caf\u00e9");
		// ISO-8859-1 stores one byte per character, so "café" takes 4 bytes.
		assertEquals(4, file.length());
		assertEquals("caf\u00e9", FileUtilities.loadString(file.getPath(), "ISO-8859-1"));

		String sub = FileUtilities.createSubDirectory(tmp.getRoot() + "/d", "e");
		File copy = new File(sub, "copy.txt");
		FileUtilities.copy(file, copy);
		assertEquals("caf\u00e9", FileUtilities.loadString(copy.getPath(), "ISO-8859-1"));
		// delete takes d together with the nested e and the copy inside it.
		FileUtilities.delete(tmp.getRoot() + "/d");
		assertFalse(new File(tmp.getRoot(), "d").exists());

		FileUtilities.archiveFile(file.getPath());
		// archiveFile is expected to leave exactly one zip beside the source, named with the f.txt
		// prefix and holding an entry named f.txt.
		File[] zips = tmp.getRoot().listFiles((d, n) -> n.startsWith("f.txt") && n.endsWith(".zip"));
		assertEquals(1, zips.length);
		assertEquals("f.txt", new ZipFile(zips[0]).entries().nextElement().getName());
	}

	@Test
	public void deleteOnExitRemovesTheDirectoryTree() throws Exception {
		File dir = tmp.newFolder("gone", "sub");
		Files.writeString(new File(dir, "f.txt").toPath(), "x");
		Files.writeString(new File(dir.getParentFile(), "g.txt").toPath(), "x");
		// The parent folder holds g.txt as well as sub/f.txt, so it is gone only if the whole tree
		// is removed. An empty directory alone would not satisfy the check.
		assertEquals(0, ChildJvm.run(tmp.getRoot(), DeleteOnExit.class.getName(), dir.getParent()));
		assertFalse(dir.getParentFile().exists());
	}
}
