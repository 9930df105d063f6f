/*
 * Checks StringUtil's padding, trimming, tokenizing, replacing and variable substitution, and its
 * duration formatting. It also checks name and path validation with error offsets, and URL and
 * HTML encoding, including that HtmlEncode's URL methods match StringUtil's.
 */
package com.dalrolia.common.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.TimeZone;

import com.dalrolia.common.core.exception.ExtendedParseException;

import org.junit.Test;

public class StringUtilTest
{
	@Test
	public void padTrimAndTokenize()
	{
		assertEquals("007", StringUtil.pad("7", 3, '0'));
		assertEquals("7..", StringUtil.padRight("7", 3, '.'));
		assertEquals("ab", StringUtil.trimChars("--ab-", "-"));
		assertEquals("", StringUtil.trimChars("---", "-"));
		// With false, empty tokens such as the one between the two commas are dropped.
		assertArrayEquals(new String[] { "a", "b", "c" }, StringUtil.tokenize("a, b,,c", ", ", false));
		// With true, the two-character delimiter is matched whole and the empty token between two
		// delimiters is kept, while none follows the trailing one. An empty input gives null
		// rather than an empty array.
		assertArrayEquals(new String[] { "a", "", "b" }, StringUtil.tokenize("a::::b::", "::", true));
		assertNull(StringUtil.tokenize("", ",", false));
	}

	@Test
	public void replaceAndSubstitute()
	{
		assertEquals("a-b-c", StringUtil.replaceAll("a.b.c", ".", "-"));
		// A count of 1 replaces only the last occurrence.
		assertEquals("a.b-c", StringUtil.replaceAtEnd("a.b.c", ".", "-", 1));
		// A null replacement deletes the matches.
		assertEquals("abc", StringUtil.replaceAll("a-b-c", "-", null));
		// The result is scanned again: aabb gives abb, which still holds ab, and that gives bb.
		assertEquals("bb", StringUtil.substituteString("aabb", "ab", "b"));
		assertEquals("xBOBy", StringUtil.substituteStringIgnoreCase("xMEy", "me", "BOB"));

		Hashtable<String, String> vars = new Hashtable<String, String>();
		vars.put("USER", "bob");
		// Names between % marks match regardless of case, so %user% finds USER. %% gives a single
		// %, and the unknown HOME stays as written.
		assertEquals("xboby%z%HOME%", StringUtil.substituteSymbolicVar("x%user%y%%z%HOME%", vars));
	}

	@Test
	public void replaceOneCharKeepsTheCount()
	{
		// Here the count limits replacements from the start: 1 changes only the first dot, 2 the
		// first two.
		assertEquals("a-b.c.d", StringUtil.replace("a.b.c.d", ".", "-", 1));
		assertEquals("a-b-c.d", StringUtil.replace("a.b.c.d", ".", "-", 2));
	}

	@Test
	public void durationsIgnoreTheTimeZone()
	{
		TimeZone saved = TimeZone.getDefault();
		// A zone with a non-zero offset shows that durations are not formatted as clock times in
		// the local zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try
		{
			// 3723000 ms is 1 h 2 m 3 s; 125 s is 2 m 5 s, with no hour part.
			assertEquals("1h 2m 3s", StringUtil.msToHHMMSS(3723000));
			assertEquals("2m 5s", StringUtil.sToHHMMSS(125));
			} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void nameAndPathChecks() throws Exception
	{
		assertTrue(StringUtil.checkValidShortName("My file_1.txt"));
		assertTrue(StringUtil.checkValidLongPath("c:\\dir/sub"));
		assertTrue(StringUtil.checkValidRequestName("any name:ok"));
		try
		{
			StringUtil.checkValidObjectShortName("ab c");
			fail();
		} catch (ExtendedParseException expected) {
			// The offset points at the space, the first bad character, at index 2.
			assertEquals(2, expected.getErrorOffset());
		}
		try
		{
			StringUtil.checkValidRequestName("");
			fail();
		} catch (ExtendedParseException expected) {
			// An empty name has no bad character, so the offset is -1.
			assertEquals(-1, expected.getErrorOffset());
		}
	}

	@Test
	public void urlAndHtmlEncoding()
	{
		String text = "a b/c?d=e&f%20#";
		// By default '/' is kept and ?, =, &, % and # are escaped; with false, '/' is escaped too.
		assertEquals("a%20b/c%3Fd%3De%26f%2520%23", StringUtil.encodeURL(text));
		assertEquals("a%20b%2Fc", StringUtil.encodeURL("a b/c", false));
		assertEquals(text, StringUtil.decodeURLFragment(StringUtil.encodeURL(text, false)));
		// %41 comes back unchanged, so the decoder does not turn every %XX sequence into a
		// character.
		assertEquals("%41", StringUtil.decodeURLFragment("%41"));
		assertEquals(StringUtil.encodeURL(text), HtmlEncode.encodeURL(text));
		assertEquals(text, HtmlEncode.decodeURL(HtmlEncode.encodeURL(text, false)));

		String html = StringUtil.toHTML("a<b> & \"c\"\nd");
		// Angle brackets, & and quotes become entities, the newline becomes <br>, and the text is
		// wrapped in <html>; fromHTML reverses all of it.
		assertEquals("<html>a&lt;b&gt; &amp; &quot;c&quot;<br>d</html>", html);
		assertEquals("a<b> & \"c\"\nd", StringUtil.fromHTML(html));
	}
}
