/*
 * Checks that UpperCaseMap and UpperCaseSet handle keys without regard to case and store them
 * upper-cased, and that upperCaseMapFilter keeps only the row entries whose key is in the column
 * map.
 */
package com.dalrolia.common.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class UpperCaseMapTest {

	@Test
	public void keysInAnyCase() {
		UpperCaseMap<String> map = new UpperCaseMap<String>();
		map.put("Name", "ann");
		assertEquals("ann", map.get("NAME"));
		assertTrue(map.containsKey("name"));
		// Keys are stored upper-cased, so the key set shows the converted form, not the one given.
		assertEquals("[NAME]", map.keySet().toString());
		assertEquals("ann", map.remove("nAmE"));
		assertTrue(map.isEmpty());

		UpperCaseMap<String> columns = new UpperCaseMap<String>();
		columns.put("name", "Name");
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("NAME", "bob");
		row.put("other", "x");
		// NAME matches the column key name and is renamed to that key's value, Name. The key other
		// has no column and is dropped.
		assertEquals("{Name=bob}", UpperCaseMap.upperCaseMapFilter(columns, row).toString());

		UpperCaseSet set = new UpperCaseSet(Arrays.asList("abc", "Def"));
		assertTrue(set.contains("ABC"));
		assertTrue(set.contains("def"));
		assertTrue(set.remove("aBc"));
		assertFalse(set.contains("abc"));
	}
}
