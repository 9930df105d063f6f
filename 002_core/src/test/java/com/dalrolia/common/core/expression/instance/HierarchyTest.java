/*
 * Reads a hierarchy from XML into BasicHierarchyResolver through a Tree holder and queries it by
 * id. It also writes the root node back and rereads it, and drives ParameterTreatment selections
 * and prefix and suffix formats over the tree. TREE is r with children a and b, where a has
 * children a1 and a2. With an IdGenerator the ids take the form hierarchy/id, such as H/a.
 */
package com.dalrolia.common.core.expression.instance;

import static org.junit.Assert.*;

import com.dalrolia.common.core.expression.ParameterTreatment;
import com.dalrolia.common.core.expression.interfaces.HierarchyResolver;
import com.dalrolia.common.core.interfaces.IdGenerator;
import com.dalrolia.common.core.util.xml.XmlUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class HierarchyTest
{
	static final String TREE = "<Tree><Node id=\"r\" name=\"Root\"><Node id=\"a\" name=\"A\"><Node id=\"a1\"/><Node id=\"a2\"/>"
			+ "</Node><Node id=\"b\"/></Node></Tree>";

	/** The caller's document holds the hierarchy under its own tag. */
	public static class Tree
	{
		BasicHierarchyResolver resolver;

		Tree(BasicHierarchyResolver resolver)
		{
			this.resolver = resolver;
		}

		/**
		 * Returns the resolver the test passed in for the Tree tag, ignoring text and attributes,
		 * so reading fills that instance.
		 */
		public HierarchyResolver readXmlTagTree(String text, Map<?, ?> attributes)
		{
			return resolver;
		}
	}

	static Map<String, Object> noSchema()
	{
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("UseSchema", Boolean.FALSE);
		return options;
	}

	/**
	 * Returns the resolver passed in, now filled from the XML.
	 */
	static BasicHierarchyResolver read(String xml, BasicHierarchyResolver resolver) throws Exception
	{
		XmlUtil.xmlStringToObjects("Tree", xml, new Tree(resolver), noSchema());
		return resolver;
	}

	static Set<String> set(String... ids)
	{
		return new HashSet<String>(Arrays.asList(ids));
	}

	@Test
	public void readsQueriesAndWritesBack() throws Exception
	{
		BasicHierarchyResolver h = read(TREE, new BasicHierarchyResolver("H", "id", null));
		assertEquals("r[a[a1, a2], b]", h.getRootNode().toDebugString());
		assertEquals("A", h.getNode("a").getName());
		// Depth 1 gives direct children only; without a depth, all descendants are returned.
		assertEquals(set("a", "b"), h.getChildIds("r", 1));
		assertEquals(set("a", "a1", "a2", "b"), h.getChildIds("r"));
		assertEquals(set("a2"), h.getBrotherIds("a1"));
		// The root has no brothers, and the root is expected as its own father and root.
		assertEquals(set(), h.getBrotherIds("r"));
		assertEquals(set("a"), h.getFatherId("a1"));
		assertEquals(set("r"), h.getFatherId("r"));
		assertEquals(set("r"), h.getRootId("a2"));
		// From a1 with 1 and 1, the expected set is a with a1 and a2. With 5 and 4 the expected
		// set is r, a and b.
		assertEquals(set("a", "a1", "a2"), h.getHierarchyIds("a1", 1, 1));
		assertEquals(set("r", "a", "b"), h.getHierarchyIds("a1", 5, 4));
		assertEquals(set("a", "b", "a1", "a2"), h.getSubHierarchyIds("r", 1, 1));
		assertEquals("H", h.getHierarchyId("a"));
		assertEquals(set("r", "a", "a1", "a2", "b"), h.getObjectIds());

		// Only the root Node is written, so the text is cut at the first <Node and wrapped in Tree
		// to read it back.
		String xml = XmlUtil.objectsToXmlString("Node", h.getRootNode(), null, noSchema());
		BasicHierarchyResolver back = read("<Tree>" + xml.substring(xml.indexOf("<Node")) + "</Tree>",
				new BasicHierarchyResolver("H", "id", null));
		assertEquals(h.getObjectIds(), back.getObjectIds());
		assertEquals("Root", back.getRootNode().getName());
	}

	@Test
	public void treatmentSelectionsAndFormats() throws Exception
	{
		// The generator joins parent and name with a slash, so ids become H/r, H/a and so on;
		// getIds below returns these.
		BasicHierarchyResolver h = read(TREE, new BasicHierarchyResolver("H", "id", new IdGenerator()
		{
			public String makeContainerId(String parentId, String name)
			{
				return parentId + "/" + name;
			}

			public String makePropertyId(String containerId, String propTypeId, String name)
			{
				return null;
			}
		}));
		// Each selection is taken from H/a with fromLevel 1 and levels 1. $main gives the
		// hierarchy id H itself. $selection gives nothing and is the only one hit by user. Names
		// are used as spelled, $hierrarchy included.
		String[][] cases = { { "$root", "H/r" }, { "$this", "H/a" }, { "$father", "H/r" }, { "$children", "H/a1 H/a2" },
				{ "$brothers", "H/b" }, { "$hierrarchy", "H/r H/a H/b" }, { "$main", "H" }, { "$selection", "" } };
		for (String[] c : cases)
		{
			ParameterTreatment t = new ParameterTreatment();
			Map<String, String> attributes = new HashMap<String, String>();
			// Types are given in upper case, so the reader must accept any case.
			attributes.put("type", c[0].toUpperCase());
			attributes.put("fromLevel", "1");
			attributes.put("levels", "1");
			t.readXmlTagSelection(null, attributes);
			// An empty expected string stands for the empty set, since splitting "" yields one
			// empty id.
			assertEquals(c[0], set(c[1].isEmpty() ? new String[0] : c[1].split(" ")), t.getIds(h, "H/a"));
			assertEquals(c[0], "$selection".equals(c[0]), t.isHitByUser());
		}
		// Both an unknown $ name and a name without $ must throw IllegalArgumentException.
		for (String bad : new String[] { "$nephews", "main" })
		{
			try
			{
				new ParameterTreatment().setSelection(bad);
				fail("not a selection: " + bad);
			}
			catch (IllegalArgumentException expected)
			{
			}
		}

		ParameterTreatment t = new ParameterTreatment();
		assertFalse(t.isFormated());
		// {2.7} links the prefix to parameter 2, so getPrefixLink gives 2. applyFormat("x") keeps
		// the link text, giving "Lvl {2.7}: x!". applyFormat("x", "A", null) puts A in place of
		// {2.7} and adds no suffix.
		t.setPrefix("Lvl {2.7}: ");
		t.setSuffix("!");
		assertTrue(t.isFormated());
		assertTrue(t.isLinked());
		assertEquals(Integer.valueOf(2), t.getPrefixLink());
		assertNull(t.getSuffixLink());
		assertEquals("Lvl {2.7}: x!", t.applyFormat("x"));
		assertEquals("Lvl A: x", t.applyFormat("x", "A", null));
	}
}
