package com.dalrolia.common.core.bytecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.bytecode.interfaces.Invocator;

import org.junit.Test;

public class MethodInvocatorTest {

	public static class Target {
		public int add(int a, int b) {
			return a + b;
		}

		public void check(String value) {
			if (!value.isEmpty())
				throw new IllegalStateException(value);
		}
	}

	private final Target target = new Target();

	/** String arguments are converted to the declared types; a throwing and a missing method fail. */
	@Test
	public void invokesByNameWithConvertedArguments() {
		Invocator inv = new MethodInvocator();
		assertTrue(inv.invokeMethod(target, int.class, "add", new Object[] { "2", "3" }));
		assertEquals(5, inv.getResult());

		assertFalse(inv.invokeVoidMethod(target, "check", new Object[] { "boom" }));
		assertTargetException(inv.getException(), "boom");

		assertFalse(inv.invokeMethod(target, int.class, "missing", new Object[0]));
		assertNull(inv.getException());
	}

	/** reset() (through refreshCache) must drop the parameter types, or the next call fails. */
	@Test
	public void invokesAgainAfterRefreshCache() throws Exception {
		MethodInvocator inv = new MethodInvocator(target);
		inv.setMethodName("add");
		inv.setReturnType(int.class);
		assertEquals(3, inv.invokeMethod(new Object[] { "1", "2" }));

		inv.refreshCache();
		inv.setObject(target);
		inv.setMethodName("add");
		inv.setReturnType(int.class);
		assertEquals(30, inv.invokeMethod(new Object[] { "10", "20" }));
	}

	/** A cache hit gives the same result, and the same wrapped exception, as a miss. */
	@Test
	public void cachedInvocatorGivesSameOutcomeOnMissAndHit() {
		Invocator inv = CachedMethodInvocator.getInstance();
		assertSame(inv, CachedMethodInvocator.getInstance());
		assertFalse(inv.invokeVoidMethod(target, "check", new Object[] { "miss" }));
		assertTargetException(inv.getException(), "miss");
		// only a call that returns puts the method in the cache
		assertTrue(inv.invokeVoidMethod(target, "check", new Object[] { "" }));
		assertFalse(inv.invokeVoidMethod(target, "check", new Object[] { "hit" }));
		assertTargetException(inv.getException(), "hit");
		for (int i = 0; i < 2; i++) {
			assertTrue(inv.invokeMethod(target, int.class, "add", new Object[] { "4", "5" }));
			assertEquals(9, inv.getResult());

			assertFalse(inv.invokeMethod(target, int.class, "missing", new Object[] { "x" }));
			assertNull(inv.getException());
		}
	}

	private static void assertTargetException(Throwable t, String message) {
		assertEquals(Exception.class, t.getClass());
		assertEquals(IllegalStateException.class, t.getCause().getClass());
		assertEquals(message, t.getCause().getMessage());
	}
}
