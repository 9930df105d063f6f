/*
 * Drives SentinelPatternLayouter, a log4j layout whose pattern picks numbered items out of a CSV
 * message, pads or cuts them, and takes bracketed labels as column titles for a header. layout
 * formats a single INFO event directly. The audit test wires the layout to a FileAppender through
 * PropertyConfigurator and writes records through SentinelAuditLog, then undoes the logger
 * settings in finally so later tests log as before.
 */
package com.dalrolia.common.core.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import com.dalrolia.common.core.util.CsvUtil;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SentinelPatternLayouterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String layout(String pattern, String message)
	{
		SentinelPatternLayouter layouter = new SentinelPatternLayouter();
		layouter.setConversionPattern(pattern);
		Logger logger = Logger.getLogger(SentinelPatternLayouterTest.class);
		return layouter.format(new LoggingEvent(null, logger, 0L, Level.INFO, message, null), false);
	}

	@Test
	public void auditRecordsLaidOutInColumns() throws Exception
	{
		File file = new File(folder.getRoot(), "audit.log");
		String logger = AuditLog.class.getName();
		Properties props = new Properties();
		props.setProperty("log4j.logger." + logger, "INFO, audit");
		// Additivity false keeps audit records away from the root appenders, and Append false
		// starts the file empty so only this run's lines are checked.
		props.setProperty("log4j.additivity." + logger, "false");
		props.setProperty("log4j.appender.audit", "org.apache.log4j.FileAppender");
		props.setProperty("log4j.appender.audit.File", file.getPath());
		props.setProperty("log4j.appender.audit.Append", "false");
		props.setProperty("log4j.appender.audit.layout", SentinelPatternLayouter.class.getName());
		props.setProperty("log4j.appender.audit.layout.Title", "Audit");
		props.setProperty("log4j.appender.audit.layout.ConversionPattern",
				"%{-10}d{yyyy-MM-dd}[Date] %{-8.8}2[Group]|%{-12}6[Object]|%10[Status]|%8");
		PropertyConfigurator.configure(props);
		try
		{
			SentinelAuditLog.auditStartTransactionAdd("tx1", false);
			// The call returns the message it logged, which reappears as item 8 on the fifth line.
			assertEquals("Remove package aborted: boom", SentinelAuditLog.auditEndTransactionRemove("tx2", true, "boom", "Failure"));
			SentinelAuditLog.auditDeploy("deploy1", "Rule", "r1", "Deploy", "done", "Success");
		} finally {
			Logger.getLogger(logger).removeAllAppenders();
			Logger.getLogger(logger).setAdditivity(true);
			Logger.getLogger(logger).setLevel(null);
		}
		String[] lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n");
		// The header is the title, a blank line, and then the labels, each padded to its column
		// width with one space for each literal separator. For example, "Date" is padded to 10 and
		// followed by one space.
		assertEquals("Audit", lines[0]);
		assertEquals("", lines[1]);
		assertEquals("Date       Group    Object       Status ", lines[2]);
		String day = "\\d{4}-\\d{2}-\\d{2}";
		// "auditConfig" cut to 8 loses its first characters, as log4j cuts
		assertTrue(lines[3], lines[3].matches(day + " itConfig\\|tx1         \\|Success\\|"));
		assertTrue(lines[4], lines[4].matches(day + " itConfig\\|tx2         \\|Failure\\|Remove package aborted: boom"));
		// a deploy record: product, transaction, user, type, object, action, message, status
		assertTrue(lines[5], lines[5].matches(day + " deploy1 \\|Deploy      \\|\\|Success"));
		// The header takes three lines and each of the three records one more. split drops the
		// trailing empty string after the last "\n".
		assertEquals(6, lines.length);
	}

	@Test
	public void justificationAndRawColumns()
	{
		String csv = CsvUtil.stringArrayToCsv(new String[] { "ab", "cd", "abcdef" });
		// {5} right-justifies "ab" in 5 columns and {-5} left-justifies "cd". {.3} keeps the last
		// three characters of "abcdef", giving "def".
		assertEquals("[   ab][cd   ][def]", layout("[%{5}1][%{-5}2][%{.3}3]", csv));
		// %0 prints the whole message unsplit, and a message that is not CSV passes through it
		// unchanged.
		assertEquals("<" + csv + ">", layout("<%0>", csv));
		assertEquals("not csv", layout("%0", "not csv"));
	}

	@Test
	public void missingItemsAndTitleLeaveNothing()
	{
		// Item 3 of a two-item message prints as nothing.
		assertEquals("[a][]", layout("[%1][%3]", CsvUtil.stringArrayToCsv(new String[] { "a", "b" })));
		SentinelPatternLayouter layouter = new SentinelPatternLayouter();
		layouter.setConversionPattern("%{-3}1[Id]");
		// With no title the header is just the label line. Setting a null title gives the same
		// result.
		assertEquals("Id \n", layouter.getHeader());
		layouter.setTitle(null);
		assertEquals("Id \n", layouter.getHeader());
	}

	@Test
	public void patternEndingWithOneDigitColumn()
	{
		String line = layout("%d{HH} %1", CsvUtil.stringArrayToCsv(new String[] { "first" }));
		// A one-digit item at the very end of the pattern must still be read. The hour prints as
		// two digits before it.
		assertTrue(line, line.matches("\\d\\d first"));
	}

	@Test
	public void malformedPatternsAreRefused()
	{
		// In order, the patterns hold an unknown letter, an unclosed width, a date format after an
		// item number, an unclosed date format and an unclosed label.
		String[] patterns = { "%x", "%{-5", "%1{HH}", "%d{HH", "%d[Date" };
		for (String pattern : patterns)
		{
			try
			{
				new SentinelPatternLayouter().setConversionPattern(pattern);
				fail(pattern);
			} catch (IllegalArgumentException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().startsWith("Conversion pattern " + pattern + " is invalid"));
			}
		}
	}
}
