/*
 * Checks NaturalOrderComparator, which orders runs of digits by numeric value so pic2 sorts before
 * pic10. It also checks the options for case and leading zeros, and the demo lists printed by its
 * main.
 */
package com.dalrolia.common.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class NaturalOrderComparatorTest
{
	@SuppressWarnings("unchecked")
	@Test
	public void sortsNumbersByValue()
	{
		List<String> list = Arrays.asList("pic10", "Pic3", "pic2", "pic 1", "pic02a");
		Collections.sort(list, new NaturalOrderComparator());
		// Case is ignored by default, so Pic3 sits among the lower-case names, and pic02a follows
		// pic2 because its number 2 is followed by more text.
		assertEquals(Arrays.asList("pic 1", "pic2", "pic02a", "Pic3", "pic10"), list);

		NaturalOrderComparator comparator = new NaturalOrderComparator(false);
		// With false the comparison is case sensitive, so upper-case P sorts before lower-case p.
		assertTrue(comparator.compare("Pic3", "pic2") < 0);
		// Leading zeros are skipped by default, so 007 equals 7. After setIgnoreZeros(false), the
		// extra zeros make pic007 the greater one.
		assertEquals(0, new NaturalOrderComparator().compare("pic007", "pic7"));
		comparator = new NaturalOrderComparator();
		comparator.setIgnoreZeros(false);
		assertTrue(comparator.compare("pic007", "pic7") > 0);
		comparator = new NaturalOrderComparator();
		comparator.setCaseSensitiveOnSameChar(true);
		// Ignoring case, Bx would follow ba because x follows a. With this option the case of B
		// against b decides first.
		assertTrue(comparator.compare("Bx", "ba") < 0);
	}

	@Test
	public void mainPrintsEverySortedList() throws Exception
	{
		String text = ConsoleCapture.run(null, () -> NaturalOrderComparator.main(new String[0]))[0];
		assertTrue(text.contains("pic02a, pic3, pic4, pic 4 else, pic 5"));
		// Splitting on the header gives one more part than it has occurrences, so 12 parts means
		// 11 printed lists.
		assertEquals(12, text.split("Sorted set all - case sensitivity: ").length);
	}
}
