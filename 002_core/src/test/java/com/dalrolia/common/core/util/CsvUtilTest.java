package com.dalrolia.common.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CsvUtilTest
{
	@Test
	public void csvUtilRoundTrips()
	{
		String[] values = { "ab", null, "x|y", "" };
		String csv = CsvUtil.stringArrayToCsv(values);
		assertEquals("|2|ab|0||3|x|y|0||", csv);
		assertArrayEquals(new String[] { "ab", "", "x|y", "" }, CsvUtil.csvToStringArray(csv));

		String[][] table = { { "a", "b" }, {}, { "c" } };
		String[][] back = CsvUtil.csvToStringTable(CsvUtil.stringTableToCsv(table));
		assertEquals(3, back.length);
		assertArrayEquals(table[0], back[0]);
		assertEquals(0, back[1].length);
		assertArrayEquals(table[2], back[2]);

		List<List<String>> lists = Arrays.asList(Arrays.asList("1", "2"), Arrays.asList("3"));
		assertEquals(lists, CsvUtil.csvToListList(CsvUtil.listListToCsv(lists)));
		assertEquals(Arrays.asList("p", "q"), CsvUtil.csvToStringList(CsvUtil.stringListToCsv(Arrays.asList("p", "q"))));

		List<String[]> rows = CsvUtil.csvToStringArrayList(
				CsvUtil.stringArrayListToCsv(CsvUtil.stringArrayToCsv(new String[] { "h" }), Arrays.asList(new String[][] { { "r1" } })));
		assertArrayEquals(new String[] { "h" }, rows.get(0));
		assertArrayEquals(new String[] { "r1" }, rows.get(1));

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("user", "alice");
		map.put("expr", "b=c");
		map.put("none", null);
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("user", "alice");
		expected.put("expr", "b=c");
		assertEquals(expected, CsvUtil.csvToMap(CsvUtil.mapToCsv(map)));
	}

	@Test
	public void csvUtilLimitsAndErrors()
	{
		// whole trailing elements are dropped, the result still parses
		assertEquals("|2|ab|", CsvUtil.stringArrayToCsv(new String[] { "ab", "cd" }, 8));
		assertEquals(0, CsvUtil.csvToStringArray("").length);
		for (String bad : new String[] { "|2|abc|", "|x|a|", "|9|ab|", "||2|ab" })
		{
			try
			{
				CsvUtil.csvToStringArray(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		try
		{
			CsvUtil.mapToCsv(java.util.Collections.singletonMap("a=b", "c"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try
		{
			CsvUtil.csvToMap(CsvUtil.stringArrayToCsv(new String[] { "novalue" }));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void simpleCsvUtilPicksAFreeSeparator()
	{
		String csv = SimpleCsvUtil.stringArrayToCsv(new String[] { "a|b", null, "c" });
		assertEquals(":a|b::c", csv);
		assertArrayEquals(new String[] { "a|b", "", "c" }, SimpleCsvUtil.csvToStringArray(csv));
		assertEquals("!x!y", SimpleCsvUtil.stringListToCsv(Arrays.asList("x", "y")));
		assertEquals("|ab", SimpleCsvUtil.stringArrayToCsv(new String[] { "ab", "cd" }, "|", 5));

		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("k1", "v=1");
		map.put("k2", "v2");
		assertEquals(map, SimpleCsvUtil.csvToMap(SimpleCsvUtil.mapToCsv(map)));
		try
		{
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
		packed.appendString("x|y");
		assertEquals("|3|abc|||3|x|y|", packed.toString());
		assertEquals("abc", packed.next());
		assertNull(packed.next());
		assertEquals("x|y", packed.next());
		assertFalse(packed.hasNext());

		packed.rewind();
		packed.remove();
		assertEquals("|||3|x|y|", packed.toString());

		PackedString mapped = new PackedString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("k", "v");
		map.put("empty", "");
		mapped.appendMap(map);
		Map<?, ?> back = mapped.toMap(null, true);
		assertEquals(java.util.Collections.singletonMap("k", "v"), back);
	}

	@Test
	public void packedStringCsvNullReadsBack()
	{
		PackedString packed = new PackedString(true, 10);
		packed.appendString(null);
		packed.appendString("ab");
		String text = packed.toString();
		assertArrayEquals(new String[] { "", "ab" }, CsvUtil.csvToStringArray(text));
		assertEquals(CsvUtil.stringArrayToCsv(new String[] { null, "ab" }), text);
		assertEquals("", packed.next());
		assertEquals("ab", packed.next());
		assertFalse(packed.hasNext());
	}
}
