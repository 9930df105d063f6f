/*
 * Checks TimestampMap's case-insensitive keys with optional sub-keys, and its two ways of
 * shrinking. With the size limit on, it drops the oldest entries. Once the size limit is reached,
 * it prunes entries older than their keep time.
 */
package com.dalrolia.common.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimestampMapTest {

	@Test
	public void subKeysAndRemovalOfAKeysEntries() {
		TimestampMap map = new TimestampMap();
		map.put("user", "a", "1");
		map.put("user", "b", "2");
		map.put("other", "3");
		assertEquals("1", map.get("USER", "A"));
		assertEquals("3", map.get("Other"));
		// The user key was stored only with sub-keys, so a lookup without a sub-key finds no plain
		// entry. A null sub-key then acts as the plain key, while an empty sub-key is a separate
		// entry.
		assertNull(map.get("user"));
		map.put("user", "", "4");
		map.put("user", null, "5");
		assertEquals("4", map.get("user", ""));
		assertEquals("5", map.get("user"));

		// Removes every entry of this key in any case, both the plain one and those under
		// sub-keys, leaving only other.
		map.removeKeyEntries("User");
		assertEquals(1, map.size());
		assertEquals("3", map.get("other"));
	}

	@Test
	public void limitedSizeDropsTheOldestEntries() {
		TimestampMap map = new TimestampMap(2, 3, 60000);
		map.setLimitedSize(true);
		map.put("c", "1");
		map.put("b", "2");
		map.put("a", "3");
		assertEquals("1", map.get("c")); // a lookup does not refresh the entry
		// The fourth put drops c, the oldest insert, even though it was just read, and the size
		// stays at three.
		map.put("d", "4");
		assertEquals(3, map.size());
		assertNull(map.get("c"));
		assertEquals("2", map.get("b"));
	}

	@Test
	public void entriesOlderThanKeepTimeArePrunedAtSizeLimit() throws Exception {
		TimestampMap map = new TimestampMap(2, 3, 200);
		map.put("a", "1");
		map.put("b", "2");
		Thread.sleep(300);
		map.put("c", "3");
		assertEquals(3, map.size()); // below the limit: nothing pruned
		map.put("d", "4");
		// This put reaches the limit, so a and b, which passed the keep time during the sleep, are
		// pruned, leaving c and d.
		assertEquals(2, map.size());
		assertNull(map.get("a"));
		assertEquals("3", map.get("c"));
	}
}
