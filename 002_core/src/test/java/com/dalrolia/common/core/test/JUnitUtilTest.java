/*
 * Drives JUnitUtil over a throwaway module folder that holds empty .java files named after fixture
 * classes on the test class path. It checks discovery by folder, by source directory, by package
 * and by class path, running one named test, and locating resources. It also runs JUnitUtil's main
 * in a child JVM to check its exit status and report. makeModule runs before each test, so every
 * test gets a fresh folder.
 */
package com.dalrolia.common.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalrolia.common.core.bytecode.ChildJvm;
import com.dalrolia.common.core.test.fixture.SampleTest;

/**
 * Runs JUnitUtil on a module folder whose "test" source directory names the fixture classes.
 */
public class JUnitUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File module;

	private File testDir;

	@Before
	public void makeModule() throws IOException {
		module = tmp.newFolder("mod");
		testDir = new File(module, "test");
		File pkg = new File(testDir, "com/dalrolia/common/core/test/fixture");
		pkg.mkdirs();
		for (String name : new String[] { "SampleTest", "SampleCheck", "NoTestHere" }) {
			// The files stay empty; only their names and package folders are used, while the
			// compiled fixture classes come from the test class path.
			new File(pkg, name + ".java").createNewFile();
		}
	}

	@Test
	public void commandReportsBadlyNamedClassesInItsExitStatus() throws Exception {
		// The command runs in a separate JVM, and its output is read back from child.out in the
		// module folder. Status 2 is expected with NoTestHere having no tests and SampleCheck
		// reported as malformed.
		int status = ChildJvm.run(module, JUnitUtil.class.getName());
		String out = new String(Files.readAllBytes(new File(module, "child.out").toPath()));
		assertEquals(out, 2, status);
		assertTrue(out, out.contains("No tests found in: com.dalrolia.common.core.test.fixture.NoTestHere"));
		assertTrue(out, out.contains("Found a TestCase with a malformed name: com.dalrolia.common.core.test.fixture.SampleCheck"));
	}

	@Test
	public void discoversAndRunsTheTestCases() throws IOException {
		TestSuite all = JUnitUtil.discoverAllTestCase(module.getPath(), "test");
		// SampleTest and SampleCheck, two tests each
		assertEquals(4, all.countTestCases());
		TestResult result = new TestResult();
		all.run(result);
		// SampleCheck is reported by main yet still runs here, and all four tests are expected to
		// pass.
		assertTrue(result.wasSuccessful());

		// a path relative to the working directory, given with a leading "./"
		String relative = "./" + new File("").getAbsoluteFile().toPath().relativize(testDir.toPath());
		TestSuite source = JUnitUtil.discoverAllTestCaseInSourceDirectory(relative);
		// The suite is named after the path without its leading "./", so substring(2) gives the
		// expected name.
		assertEquals(relative.substring(2), source.getName());
		assertEquals(4, source.countTestCases());

		TestSuite inPackage = JUnitUtil.discoverAllTestCaseInPackage(testDir.getPath(), SampleTest.class);
		assertEquals("com.dalrolia.common.core.test.fixture", inPackage.getName());
		String empty = tmp.newFolder("empty").getPath();
		// Class path entries are split on ';' and the empty folder adds nothing. A class path with
		// no test classes at all gives null rather than an empty suite.
		assertEquals(4, JUnitUtil.discoverAllTestCaseInClassPath(testDir.getPath() + ";" + empty).countTestCases());
		assertNull(JUnitUtil.discoverAllTestCaseInClassPath(empty));
	}

	@Test
	public void runsOneTestCaseAndLocatesResources() {
		// The suite holds only the method testOne of SampleTest, so exactly one test runs.
		TestSuite one = JUnitUtil.runOneTestCase(SampleTest.class, "testOne");
		TestResult result = new TestResult();
		one.run(result);
		assertEquals(1, result.runCount());
		assertTrue(result.wasSuccessful());

		// The location is the given root, then the class's package as folders, then a final
		// resources folder, joined with the platform separator.
		assertEquals("mod" + File.separator + "test" + File.separator + "com" + File.separator + "dalrolia"
				+ File.separator + "common" + File.separator + "core" + File.separator + "test" + File.separator
				+ "fixture" + File.separator + "resources",
				JUnitUtil.getResourceLocation(SampleTest.class, "mod"));
	}
}
