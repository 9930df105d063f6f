/*
 * Checks ClassUtil's helpers for class, package and file names, its reading of
 * Implementation-Version from a jar manifest, and its reflective reading and writing of a private
 * field. Each test builds its input inline and compares it with literal values, so the tests share
 * no state.
 */
package com.dalrolia.common.core.bytecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dalrolia.common.core.exception.CommonCoreUncheckedException;

import java.util.Map;

import org.apache.commons.logging.LogFactory;
import org.junit.Test;

public class ClassUtilTest {

	/**
	 * Holds a private field with a known start value, so the reflective getter and setter can be
	 * checked against direct field access.
	 */
	static class Account {
		private String owner = "alice";
	}

	@Test
	public void namesAndManifestVersion() {
		// A nested class keeps its dollar separator; only the package part is removed.
		assertEquals("Map$Entry", ClassUtil.getShortClassName(Map.Entry.class));
		assertEquals("bytecode", ClassUtil.getShortPackageName(new ClassUtilTest()));
		assertEquals("a.b.Foo", ClassUtil.fileNameToClassName("a/b/Foo.java"));
		// a class from a jar whose manifest has an Implementation-Version, and one from a folder
		assertEquals("1.2", ClassUtil.getManifestImplementationVersion(LogFactory.class));
		assertNull(ClassUtil.getManifestImplementationVersion(ClassUtilTest.class));
	}

	@Test
	public void getsAndSetsPrivateField() {
		Account account = new Account();
		assertEquals("alice", ClassUtil.getFieldValue(account, "owner"));
		ClassUtil.setFieldValue(account, "owner", "bob");
		assertEquals("bob", account.owner);
		try {
			// An Integer cannot go into a String field, so the unchecked exception is expected and
			// the earlier value must stay in place.
			ClassUtil.setFieldValue(account, "owner", Integer.valueOf(1));
			fail("wrong type accepted");
		} catch (CommonCoreUncheckedException e) {
			assertEquals("bob", account.owner);
		}
	}
}
