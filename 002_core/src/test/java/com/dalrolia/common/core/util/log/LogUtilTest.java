/*
 * Checks LogUtil's string shortening, line wrapping, log4j level handling and caller lookup, then
 * the StringMaker builder and the dated log file writer. The level test puts the logger back to
 * its parent level in a finally block, so a failed assertion cannot leave a changed level for
 * later tests.
 */
package com.dalrolia.common.core.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogUtilTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loggableStringsAndWrapping()
	{
		// Runs of blanks collapse to one space, and the newline with the blanks around it becomes
		// "[...]".
		assertEquals("a b[...]c ", LogUtil.makeLoggableString("a b  \n c "));
		// With true, only the first line is kept: the leading newline turns into a space and
		// everything after the first line becomes "[...]".
		assertEquals(" first line[...]", LogUtil.makeLoggableString("\nfirst line\nsecond", true));
		// With false and a limit of 3, "abcdef" is cut to "abc" with no marker.
		assertEquals("abc", LogUtil.makeLoggableString("abcdef", false, 3));
		// Width 4 breaks at each space. A word longer than the width, such as "abcdef" at width 3,
		// stays whole on its own line.
		assertEquals("aaa\nbbb\nccc", LogUtil.autoWrapLine("aaa bbb ccc", 4));
		assertEquals("abcdef\ngh", LogUtil.autoWrapLine("abcdef gh", 3));
	}

	@Test
	public void logLevelsWithLog4j()
	{
		try
		{
			LogUtil.setLogLevel(LogUtilTest.class, LogUtil.WARN);
			assertEquals(LogUtil.WARN, LogUtil.getLogLevel(LogUtilTest.class));
			LogUtil.setLogLevel(LogUtilTest.class, LogUtil.TRACE);
			// Setting TRACE reads back as DEBUG.
			assertEquals(LogUtil.DEBUG, LogUtil.getLogLevel(LogUtilTest.class));
			LogUtil.setLogLevel(LogUtilTest.class, LogUtil.PARENT_LEVEL);
			// PARENT_LEVEL makes the class report the same level as LogUtil's own logger.
			assertEquals(LogUtil.getLogLevel(LogUtil.class), LogUtil.getLogLevel(LogUtilTest.class));
			try
			{
				LogUtil.setLogLevel(LogUtilTest.class, "loud");
				fail();
			} catch (IllegalArgumentException expected) {
			}
		} finally {
			LogUtil.setLogLevel(LogUtilTest.class, LogUtil.PARENT_LEVEL);
		}
	}

	@Test
	public void callerClassAndMethod()
	{
		// Depth 0 names the code that called LogUtil, here this test class and method.
		assertEquals(LogUtilTest.class.getName(), LogUtil.getCallerClassName(0));
		assertEquals("callerClassAndMethod", LogUtil.getCallerMethodName(0));
	}

	@Test
	public void stringMakerLeavesNoTrailingSeparator()
	{
		StringMaker maker = new StringMaker(LogUtilTest.class);
		maker.addValue("id", "7");
		// A null value adds nothing, not even a separator.
		maker.addValue("skipped", (String) null);
		maker.addValue("n", 3);
		maker.addCollection("list", java.util.Arrays.asList("a", "b"));
		// toString can be called more than once. A value added between the calls still joins with
		// ", ", and neither result ends in a separator.
		assertEquals("LogUtilTest: 'id'='7', 'n'='3', 'list'='{[a, b]}'", maker.toString());
		maker.addValue("m", 4);
		assertEquals("LogUtilTest: 'id'='7', 'n'='3', 'list'='{[a, b]}', 'm'='4'", maker.toString());

		StringMaker small = new StringMaker(5);
		// Text longer than the 5 given to the constructor is kept whole, but addValue after it
		// adds nothing.
		small.append("123456");
		small.addValue("more");
		assertEquals("123456", small.toString());
	}

	@Test
	public void datedLogFile() throws Exception
	{
		SimpleDatedLogFile file = new SimpleDatedLogFile();
		file.setPathFileName(folder.getRoot().getPath());
		file.setPrefix("trace_");
		file.setDateFomat("yyyy");
		// With "yyyy" the name is the prefix, a four-digit year and ".log", inside the given
		// folder.
		String name = file.getLogFileName();
		assertTrue(name, new File(name).getName().matches("trace_\\d{4}\\.log"));
		file.openLogFile(false);
		file.log("one");
		file.log("two");
		file.closeLogFile();
		// A message logged after closeLogFile is not written, and each written message ends in
		// "\n".
		file.log("dropped");
		assertEquals("one\ntwo\n", new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8));
	}
}
