/*
 * Runs ApplicationLauncher.start in a child JVM over a temporary install dir that holds a compiled
 * main class, two property files and old logs. It then checks what start did to the class path,
 * the properties, the logs and the launched main. The child's exit code tells whether start
 * returned true.
 */
package com.dalrolia.common.core.bytecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationLauncherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A caller's main: args are the class path entry, the main class, then the launch args. */
	public static class Caller {
		public static void main(String[] args) {
			String[] launchArgs = Arrays.copyOfRange(args, 2, args.length);
			// start receives the launch args, the class path entries, the main class and a caller
			// name. Exit code 3 marks a false result.
			boolean ok = ApplicationLauncher.start(launchArgs, new String[] { args[0] }, args[1], new String[] { "caller" }, true);
			System.exit(ok ? 0 : 3);
		}
	}

	private File installDir() throws Exception {
		File dir = tmp.newFolder("app");
		// Launched writes properties a and b, then its args, to out.txt in its working dir, which
		// is the install dir.
		ChildJvm.compileJar(new File(dir, "app.jar"), "t.Launched",
				"package t; public class Launched { public static void main(String[] a) throws Exception {"
				+ " java.nio.file.Files.writeString(java.nio.file.Path.of(\"out.txt\"),"
				+ " System.getProperty(\"a\") + System.getProperty(\"b\") + String.join(\" \", a)); } }");
		new File(dir, "conf").mkdir();
		Files.writeString(new File(dir, "conf/server.properties").toPath(), "a=1\nb=old\n");
		// The override for b is expected to be merged into server.properties, and this file to be
		// renamed to .bak.
		Files.writeString(new File(dir, "conf/newserver.properties").toPath(), "b=2\n");
		new File(dir, "log").mkdir();
		Files.writeString(new File(dir, "log/old.log").toPath(), "old");
		Files.writeString(new File(dir, "log/keep.tmp").toPath(), "tmp");
		return dir;
	}

	@Test
	public void startAddsTheJarLoadsPropertiesZipsLogsAndCallsMain() throws Exception {
		File dir = installDir();
		int rc = ChildJvm.run(dir, Caller.class.getName(), "app.jar", "t.Launched", "-l", "-movelog", "x");
		assertEquals(Files.readString(new File(dir, "child.out").toPath()), 0, rc);
		// "12" is a=1 followed by b=2 from the merge. Every launch arg reaches the launched main,
		// -l and -movelog included.
		assertEquals("12-l -movelog x", Files.readString(new File(dir, "out.txt").toPath()));

		Properties merged = new Properties();
		merged.load(Files.newInputStream(new File(dir, "conf/server.properties").toPath()));
		assertEquals("2", merged.getProperty("b"));
		assertTrue(new File(dir, "conf/newserver.properties.bak").isFile());
		assertFalse(new File(dir, "conf/newserver.properties").exists());

		// With -movelog, old.log is moved into a zip under log/zip together with ziplog.rule. The
		// .tmp file is left in place and start.log is created.
		assertTrue(new File(dir, "log/start.log").isFile());
		assertFalse(new File(dir, "log/old.log").exists());
		assertTrue(new File(dir, "log/keep.tmp").exists());
		File[] zips = new File(dir, "log/zip").listFiles();
		assertEquals(1, zips.length);
		List<String> names = new ArrayList<String>();
		new ZipFile(zips[0]).stream().forEach(e -> names.add(e.getName()));
		names.sort(null);
		assertEquals(Arrays.asList("old.log", "ziplog.rule"), names);
	}

	@Test
	public void missingClassPathEntryStopsBeforeMain() throws Exception {
		File dir = installDir();
		// The missing jar makes start return false before main runs, yet the log zip is still
		// written.
		assertEquals(3, ChildJvm.run(dir, Caller.class.getName(), "missing.jar", "t.Launched", "-ziplog"));
		assertFalse(new File(dir, "out.txt").exists());
		// -ziplog copies, the logs stay
		assertTrue(new File(dir, "log/old.log").exists());
		assertEquals(1, new File(dir, "log/zip").list().length);
	}

	@Test
	public void helpPrintsUsageWithoutStartingMain() {
		// -h succeeds even with a jar and class that don't exist, while empty args with nulls give
		// false.
		assertTrue(ApplicationLauncher.start(new String[] { "-h" }, new String[] { "none.jar" }, "no.Such", new String[] { "caller" }, true));
		assertFalse(ApplicationLauncher.start(new String[0], null, null, null, true));
	}
}
