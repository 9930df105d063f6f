/*
 * Checks SystemPropertyUtil's typed getters and setters on a single system property key. The
 * @After method clears the key so no value carries into the next test.
 */
package com.dalrolia.common.core.util.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SystemPropertyUtilTest {

	private static final String KEY = "SystemPropertyUtilTest.key";

	@After
	public void clear() {
		System.clearProperty(KEY);
	}

	@Test
	public void typedGettersAndDefaults() {
		assertEquals("d", SystemPropertyUtil.getStringProperty(KEY, "d"));
		SystemPropertyUtil.setStringProperty(KEY, "");
		// An empty value gives the default 7 from the int getter.
		assertEquals(7, SystemPropertyUtil.getIntProperty(KEY, 7));
		SystemPropertyUtil.setIntProperty(KEY, 42);
		assertEquals(42, SystemPropertyUtil.getIntProperty(KEY, 7));
		SystemPropertyUtil.setLongProperty(KEY, 5000000000L);
		// 5000000000 lies beyond the int range, so it needs the long setter and getter.
		assertEquals(5000000000L, SystemPropertyUtil.getLongProperty(KEY, 1));

		SystemPropertyUtil.setStringProperty(KEY, " Oui ");
		// getBooleanProperty returns false for " Oui ", while isTrueProperty accepts it as true.
		assertFalse(SystemPropertyUtil.getBooleanProperty(KEY, true));
		assertTrue(SystemPropertyUtil.isTrueProperty(KEY, false));
		SystemPropertyUtil.setStringProperty(KEY, "maybe");
		// With a default of true, "maybe" yields true.
		assertTrue(SystemPropertyUtil.isTrueProperty(KEY, true));
		SystemPropertyUtil.setBooleanProperty(KEY, true);
		assertTrue(SystemPropertyUtil.getBooleanProperty(KEY, false));
	}

	@Test(expected = NumberFormatException.class)
	public void badNumberThrows() {
		SystemPropertyUtil.setStringProperty(KEY, "x");
		// A value that is not a number throws NumberFormatException rather than falling back to
		// the default.
		SystemPropertyUtil.getIntProperty(KEY, 0);
	}
}
