/*
 * Treats ObjectDependencies as a tree of typed, named objects. The tests write it to XML and read
 * it back with schema validation, group its nodes by type in an import map, and edit it in place.
 * A top-level instance takes children only through addRootObject, while nodes below take children
 * through addObject. The last test expects the wrong call on either level to throw
 * InvalidParameterException.
 */
package com.dalrolia.common.core.dependencies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalrolia.common.core.xml.XmlDataBinderException;

public class ObjectDependenciesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fills one node and derives its file name from the name, so "f1" gives "f1.xml". It returns
	 * the node so that calls can nest.
	 */
	private static ObjectDependencies node(ObjectDependencies n, String type, String name, String id) {
		n.setType(type);
		n.setName(name);
		n.setFileName(name + ".xml");
		n.setId(id);
		return n;
	}

	@Test
	public void writeThenReadFileWithValidation() throws Exception {
		ObjectDependencies main = new ObjectDependencies();
		// Builds root f1 with children r1 and t1, where t1 holds r2, plus a second root f2. Ids 1
		// to 5 are given in that order.
		ObjectDependencies form = node(main.addRootObject(), "Form", "f1", "1");
		node(form.addObject(), "Rule", "r1", "2");
		ObjectDependencies table = node(form.addObject(), "Table", "t1", "3");
		node(table.addObject(), "Rule", "r2", "4");
		node(main.addRootObject(), "Form", "f2", "5");

		File file = new File(tmp.getRoot(), "deps.xml");
		main.write(file.getPath());

		ObjectDependencies read = new ObjectDependencies();
		read.readFile(file.getPath());
		// Only the two roots are direct children of the read instance; deeper nodes stay under
		// their parents.
		assertEquals(2, read.getChildreen().size());
		ObjectDependencies f1 = read.getChildreen().get(0);
		assertTrue(f1.isRootObject());
		assertEquals("Type = Form File = f1.xml Name = f1 Id = 1", f1.toString());
		// Index 1 holds t1 because r1 was added to f1 first, so child order survives the round
		// trip.
		assertEquals("t1", f1.getChildreen().get(1).getName());

		// The map groups nodes of every depth by type. Form holds f1 and f2, and Rule holds r1
		// before r2, in tree order.
		Map<String, List<ObjectDependencies>> imports = read.getImportMap();
		assertEquals(2, imports.get("Form").size());
		assertEquals("r1", imports.get("Rule").get(0).getName());
		assertEquals("r2", imports.get("Rule").get(1).getName());
		assertEquals("3", imports.get("Table").get(0).getId());
	}

	@Test(expected = XmlDataBinderException.class)
	public void readFileRejectsWhatTheSchemaForbids() throws Exception {
		File file = tmp.newFile("bad.xml");
		// The schema location attribute names the schema the reader validates against. The unknown
		// Bad element must make readFile throw.
		Files.write(file.toPath(), ("<ObjectDependencies xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:noNamespaceSchemaLocation=\"ObjectDependencies.xsd\"><RootObject><Bad/></RootObject></ObjectDependencies>")
				.getBytes("UTF-8"));
		new ObjectDependencies().readFile(file.getPath());
	}

	@Test
	public void treeEditing() {
		ObjectDependencies main = new ObjectDependencies();
		ObjectDependencies a = main.addRootObject();
		ObjectDependencies b = main.addRootObject();
		ObjectDependencies c = a.addObject();
		// The expected order b, c shows that c does not take a's first place; it ends up after b.
		main.replaceDependency(a, c);
		assertEquals(Arrays.asList(b, c), main.getChildreen());
		main.removeDependency(b);
		assertEquals(Arrays.asList(c), main.getChildreen());
		try {
			// a is a root object, not the top-level instance, so it may not take root objects.
			a.addRootObject();
			fail();
		} catch (InvalidParameterException expected) {
		}
		try {
			main.addObject();
			fail();
		} catch (InvalidParameterException expected) {
		}
	}
}
