/*
 * Covers XML binding of ObjectIdReference and the identity rules of ReferenceId. A reference is
 * written under the tag given to its constructor and read back with schema use off. ReferenceId
 * equality, hash and order are then probed with server ids and qualified names.
 */
package com.dalrolia.common.core.dependencies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.dalrolia.common.core.util.xml.XmlUtil;

public class ObjectIdReferenceTest {

	private static Map<String, Object> noSchema() {
		return new HashMap<String, Object>(Collections.singletonMap("UseSchema", Boolean.FALSE));
	}

	@Test
	public void writeThenReadXml() throws Exception {
		ObjectIdReference ref = new ObjectIdReference("Form");
		ref.setId("42");
		ref.setName("Folder1.Folder2.Key1");
		Calendar cal = Calendar.getInstance();
		cal.set(2024, Calendar.MARCH, 5, 10, 20, 30);
		// Clearing milliseconds fixes the value to the second, so the comparison at the end does
		// not depend on the current clock.
		cal.set(Calendar.MILLISECOND, 0);
		ref.setLastModified(cal);
		String xml = XmlUtil.objectsToXmlString(null, ref, null, noSchema());
		assertTrue(xml, xml.contains("<Form id=\"42\">"));

		ObjectIdReference back = new ObjectIdReference("Form");
		// An alias attribute is spliced into the written XML to show the reader takes it. The
		// expected logical name "Key1" is the part of the name after the last dot.
		XmlUtil.xmlStringToObjects("Form", xml.replace("id=\"42\"", "id=\"42\" alias=\"k1\""), back, noSchema());
		assertEquals("42", back.getId());
		assertEquals("k1", back.getAlias());
		assertEquals("Key1", back.getLogicalName());
		assertEquals(ref.getXmlLastModified(), back.getXmlLastModified());

		ObjectIdReference undated = new ObjectIdReference("Form");
		undated.setId("7");
		xml = XmlUtil.objectsToXmlString(null, undated, null, noSchema());
		// Without a last-modified value the tag still carries the id. The check stops at the
		// quote, so other attributes may follow.
		assertTrue(xml, xml.contains("<Form id=\"7\""));
	}

	@Test
	public void referenceIdEqualityAndOrder() throws Exception {
		ReferenceId five = new ReferenceId(5, "c1", "a.b");
		// With the same server id 5, a different composer and name still compare equal, and the
		// hash ignores them too.
		assertEquals(new ReferenceId(5, "c2", "x.y"), five);
		assertEquals(new ReferenceId(5, null, "x.y").hashCode(), five.hashCode());
		assertNotEquals(new ReferenceId(6, "c1", "a.b"), five);
		// NO_SERVER_ID on one side makes equality fall back to the qualified name, here "a.b" on
		// both.
		assertEquals(new ReferenceId(ReferenceId.NO_SERVER_ID, null, "a.b"), five);
		// Order is descending by server id, so 5 sorts before 3. At equal ids 0, a null name sorts
		// after "a".
		assertTrue(five.compareTo(new ReferenceId(3, null, null)) < 0);
		assertTrue(new ReferenceId(0, null, null).compareTo(new ReferenceId(0, null, "a")) > 0);
		assertFalse(five.equals("a.b"));

		String xml = XmlUtil.objectsToXmlString("ReferenceId", five, null, noSchema());
		// The expected attribute order is alphabetical.
		assertTrue(xml, xml.contains("<ReferenceId composerOid=\"c1\" qualifyName=\"a.b\" serverId=\"5\"/>"));
	}
}
