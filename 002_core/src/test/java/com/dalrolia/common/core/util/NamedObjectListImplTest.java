/*
 * Checks that NamedObjectListImpl matches entries on name and value together, null value included.
 * Also checks that ReferenceId can be built from an attribute map, where an empty attribute reads
 * as null and a missing serverId as UNKNOWN_SERVER_ID.
 */
package com.dalrolia.common.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.dalrolia.common.core.dependencies.ReferenceId;

public class NamedObjectListImplTest {

	@Test
	public void indexOfAndRemoveMatchNameAndValue() {
		NamedObjectListImpl list = new NamedObjectListImpl();
		// Entries with the same name are kept separately, in insertion order.
		list.add("a", "1");
		list.add("a", "2");
		list.add("b", null);

		assertEquals(1, list.indexOf("a", "2"));
		assertEquals(2, list.indexOf("b", null));
		assertEquals(-1, list.indexOf("a", "3"));
		// A null name finds nothing, even though value 1 is present.
		assertEquals(-1, list.indexOf(null, "1"));

		assertFalse(list.remove("b", "1"));
		// Removing the first entry shifts the rest down, so the pair a/2 moves from index 1 to 0.
		assertTrue(list.remove("a", "1"));
		assertEquals("2", list.getValue(0));
		assertEquals(0, list.indexOf("a", "2"));
	}

	@Test
	public void referenceIdFromAttributeMap() {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("serverId", "7");
		attributes.put("qualifyName", "x.y");
		attributes.put("composerOid", "");
		ReferenceId ref = new ReferenceId(attributes);
		assertEquals(7, ref.getServerId());
		assertEquals("x.y", ref.getQualifyName());
		assertEquals(null, ref.getComposerOid());

		attributes.remove("serverId");
		ReferenceId byName = new ReferenceId(attributes);
		assertEquals(ReferenceId.UNKNOWN_SERVER_ID, byName.getServerId());
		// The unknown server id does not stop this from equaling a ReferenceId made with server id
		// 0 and the same qualified name.
		assertEquals(new ReferenceId(0, null, "x.y"), byName);
	}
}
