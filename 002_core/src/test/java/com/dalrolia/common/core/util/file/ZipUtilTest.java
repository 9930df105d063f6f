/*
 * Round-trips a small tree, a.txt and sub/a.txt, through ZipUtil compression and extraction. It
 * also checks the failures for a missing source, an entry whose name climbs out of the target
 * folder, and an archive that does not exist. names sorts entry names so the assertions do not
 * depend on the order in which entries were written.
 */
package com.dalrolia.common.core.util.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrolia.common.core.bytecode.ChildJvm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * newFolder fails if "src" already exists, so each test may call this only once.
	 */
	private File source() throws Exception {
		File dir = tmp.newFolder("src");
		new File(dir, "sub").mkdir();
		Files.writeString(new File(dir, "a.txt").toPath(), "a");
		Files.writeString(new File(dir, "sub/a.txt").toPath(), "sub a");
		return dir;
	}

	private static List<String> names(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		new ZipFile(zip).stream().forEach(e -> names.add(e.getName()));
		// A null comparator sorts by natural String order.
		names.sort(null);
		return names;
	}

	@Test
	public void compressAndUncompressRoundTrip() throws Exception {
		File dir = source();
		String zip = tmp.getRoot() + "/all.zip";
		// A null file name compresses the whole folder with paths relative to it, and directories
		// get no entry of their own.
		ZipUtil.compressFile(dir.getPath(), null, zip);
		assertEquals(List.of("a.txt", "sub/a.txt"), names(new File(zip)));

		File out = tmp.newFolder("out");
		// The returned path lies under the target folder.
		String last = ZipUtil.uncompressFile(zip, out.getPath());
		assertTrue(last.startsWith(out.getPath()));
		assertEquals("sub a", Files.readString(new File(out, "sub/a.txt").toPath()));
		// getZipFile is expected to give back the archive's bytes exactly as stored on disk.
		assertArrayEquals(Files.readAllBytes(new File(zip).toPath()), ZipUtil.getZipFile(new File(zip)));

		ZipUtil.compressFile(dir.getPath(), "a.txt", zip);
		assertEquals(List.of("a.txt"), names(new File(zip)));
		// Naming the folder "sub" adds "sub/" as its own entry, unlike the null case at 164.
		// Passing null to compressFiles at 177 gives the files-only list again.
		ZipUtil.compressFiles(dir.getPath(), new String[] { "a.txt", "sub" }, zip);
		assertEquals(List.of("a.txt", "sub/", "sub/a.txt"), names(new File(zip)));
		ZipUtil.compressFiles(dir.getPath(), null, zip);
		assertEquals(List.of("a.txt", "sub/a.txt"), names(new File(zip)));
	}

	@Test
	public void errorPaths() throws Exception {
		File dir = source();
		try {
			ZipUtil.compressFile(dir.getPath(), "missing.txt", tmp.getRoot() + "/x.zip");
			fail();
		} catch (Exception e) {
			// The exception message names the file that could not be found.
			assertTrue(e.getMessage().contains("missing.txt"));
		}
		try {
			ZipUtil.compressFiles(dir.getPath(), new String[] { "missing.txt" }, tmp.getRoot() + "/x.zip");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Error compressing files"));
		}
		// The archive holds the entry "../escaped.txt", which points at the rule's root, the
		// parent of out. Extraction must throw and must leave no file there.
		File evil = ChildJvm.jar(tmp.newFile("evil.zip"), "../escaped.txt", "x");
		try {
			ZipUtil.uncompressFile(evil.getPath(), tmp.newFolder("out").getPath());
			fail();
		} catch (Exception e) {
			assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
		}
		// A missing archive gives null instead of throwing.
		assertEquals(null, ZipUtil.uncompressFile(tmp.getRoot() + "/none.zip", tmp.getRoot().getPath()));
	}
}
