/*
 * Exercises the length-prefixed format of CsvUtil and PackedString and the separator-choosing
 * format of SimpleCsvUtil. In CsvUtil each value is written as its length then its characters
 * between '|' marks, so a '|' inside a value needs no escaping. The tests cover round trips, null
 * handling, truncation and rejected input.
 */
package com.dalrolia.common.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CsvUtilTest
{
	@Test
	public void csvUtilRoundTrips()
	{
		String csv = CsvUtil.stringArrayToCsv(new String[] { "ab", null, "x|y" });
		// "ab" becomes 2|ab and null becomes a zero length. x|y keeps its inner bar because the
		// length 3 says where it ends. Null reads back as an empty string.
		assertEquals("|2|ab|0||3|x|y|", csv);
		assertArrayEquals(new String[] { "ab", "", "x|y" }, CsvUtil.csvToStringArray(csv));
		// whole trailing elements are dropped, the result still parses
		assertEquals("|2|ab|", CsvUtil.stringArrayToCsv(new String[] { "ab", "cd" }, 8));

		// An empty row comes back as a zero-length array, not as null or a missing row.
		String[][] back = CsvUtil.csvToStringTable(CsvUtil.stringTableToCsv(new String[][] { { "a", "b" }, {} }));
		assertArrayEquals(new String[] { "a", "b" }, back[0]);
		assertEquals(0, back[1].length);
		List<List<String>> lists = Arrays.asList(Arrays.asList("1", "2"), Arrays.asList("3"));
		assertEquals(lists, CsvUtil.csvToListList(CsvUtil.listListToCsv(lists)));

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("user", "alice");
		map.put("expr", "b=c");
		// An '=' inside a value round-trips, while a key containing '=' is refused below.
		assertEquals(map, CsvUtil.csvToMap(CsvUtil.mapToCsv(map)));
	}

	@Test
	public void csvUtilRefusesBadInput()
	{
		// In turn: a length shorter than the value, a length that is not a number, a length past
		// the end of the input, and a well-formed single value that csvToMap cannot turn into an
		// entry.
		for (String bad : new String[] { "|2|abc|", "|x|a|", "|9|ab|", "|7|novalue|" })
		{
			try
			{
				CsvUtil.csvToMap(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		try
		{
			CsvUtil.mapToCsv(Collections.singletonMap("a=b", "c"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void simpleCsvUtilPicksAFreeSeparator()
	{
		// The first character is the separator, chosen as one that occurs in no value. Here '|'
		// appears in a|b, so ':' is used, and null is written as empty.
		String csv = SimpleCsvUtil.stringArrayToCsv(new String[] { "a|b", null, "c" });
		assertEquals(":a|b::c", csv);
		assertArrayEquals(new String[] { "a|b", "", "c" }, SimpleCsvUtil.csvToStringArray(csv));
		assertEquals("!x!y", SimpleCsvUtil.stringListToCsv(Arrays.asList("x", "y")));
		Map<String, String> map = Collections.singletonMap("k1", "v=1");
		assertEquals(map, SimpleCsvUtil.csvToMap(SimpleCsvUtil.mapToCsv(map)));
		try
		{
			// The second argument gives the separators to choose from. With only a and b, both
			// present in the value ab, none is free and the call throws.
			SimpleCsvUtil.stringArrayToCsv(new String[] { "ab" }, "ab");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void packedStringRoundTrip()
	{
		PackedString packed = new PackedString();
		packed.appendString("abc");
		packed.appendString(null);
		packed.appendMap(Collections.singletonMap("k", "x|y"));
		assertEquals("|3|abc|||1|k|3|x|y|", packed.toString());
		// next() reads values back in the order they were appended, and the appended null comes
		// back as null rather than an empty string.
		assertEquals("abc", packed.next());
		assertNull(packed.next());
		assertEquals(Collections.singletonMap("k", "x|y"), packed.toMap(null));
	}

	@Test
	public void packedStringCsvNullReadsBack()
	{
		// With true, null is written the CsvUtil way as a zero length, so the text matches
		// CsvUtil's output and next() gives an empty string.
		PackedString packed = new PackedString(true, 10);
		packed.appendString(null);
		packed.appendString("ab");
		assertEquals(CsvUtil.stringArrayToCsv(new String[] { null, "ab" }), packed.toString());
		assertArrayEquals(new String[] { "", "ab" }, CsvUtil.csvToStringArray(packed.toString()));
		assertEquals("", packed.next());
		assertEquals("ab", packed.next());
	}
}
