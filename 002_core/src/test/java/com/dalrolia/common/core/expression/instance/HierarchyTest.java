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
		assertEquals(set("a", "b"), h.getChildIds("r", 1));
		assertEquals(set("a", "a1", "a2", "b"), h.getChildIds("r"));
		assertEquals(set("a2"), h.getBrotherIds("a1"));
		assertEquals(set(), h.getBrotherIds("r"));
		assertEquals(set("a"), h.getFatherId("a1"));
		assertEquals(set("r"), h.getFatherId("r"));
		assertEquals(set("r"), h.getRootId("a2"));
		assertEquals(set("a1"), h.getThisId("a1"));
		assertEquals(set("a", "a1", "a2"), h.getHierarchyIds("a1", 1, 1));
		assertEquals(set("r", "a", "b"), h.getHierarchyIds("a1", 5, 4));
		assertEquals(set("a", "b", "a1", "a2"), h.getSubHierarchyIds("r", 1, 1));
		assertEquals(set("r", "a", "b"), h.getSubHierarchyIds(null, 0, 1));
		assertEquals("H", h.getHierarchyId("a"));
		assertEquals(set("r", "a", "a1", "a2", "b"), h.getObjectIds());

		String xml = XmlUtil.objectsToXmlString("Node", h.getRootNode(), null, noSchema());
		BasicHierarchyResolver back = read("<Tree>" + xml.substring(xml.indexOf("<Node")) + "</Tree>",
				new BasicHierarchyResolver("H", "id", null));
		assertEquals(h.getObjectIds(), back.getObjectIds());
		assertEquals("Root", back.getRootNode().getName());
	}
}
