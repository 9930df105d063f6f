package com.dalrolia.common.core.bytecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.util.file.FileUtilities;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void compilesLoadsAndCleans() throws Exception {
		// the generator works under the user directory: reach the temporary folder from there
		String sub = Paths.get(FileUtilities.USERDIR).relativize(tmp.getRoot().toPath()).toString();
		ClassGenerator gen = new ClassGenerator(sub);

		assertTrue(gen.compileJavaSource("public class GenPlain implements java.util.concurrent.Callable<String> {\n"
				+ "  public String call() { return \"plain\"; }\n}\n"));
		assertEquals("GenPlain", gen.getClassName());
		assertEquals("plain", ((Callable<?>) gen.loadClass()).call());

		// a class that uses another class of its source
		assertTrue(gen.compileJavaSource("public class GenUser implements java.util.concurrent.Callable<String> {\n"
				+ "  public String call() { return new GenAux().toString(); }\n}\n"
				+ "class GenAux { public String toString() { return \"aux\"; } }\n"));
		assertEquals("aux", ((Callable<?>) gen.loadClass()).call());

		// a brace or a type parameter right after the class name
		assertTrue(gen.compileJavaSource("public class GenBrace{ }"));
		assertEquals("GenBrace", gen.getClassName());
		assertTrue(gen.compileJavaSource("public class GenBox<T> { T t; }"));
		assertEquals("GenBox", gen.getClassName());

		assertTrue(gen.compileJavaSource("package gen.sub;\n"
				+ "public class GenPkg implements java.util.concurrent.Callable<String> {\n"
				+ "  public String call() { return \"in \" + getClass().getName(); }\n}\n"));
		assertTrue(new File(tmp.getRoot(), "gen/sub/GenPkg.class").isFile());
		assertEquals("in gen.sub.GenPkg", ((Callable<?>) gen.loadClass()).call());

		assertTrue(gen.loadClass(null, "java.util.ArrayList") instanceof ArrayList);

		// a source that does not compile, one without a public class, a class that is not there
		assertFalse(gen.compileJavaSource("public class GenBroken { int x = ; }"));
		assertFalse(gen.compileJavaSource("class Hidden { }"));
		assertNull(gen.loadClass(gen.getPath(), "NoSuchClass"));

		gen.cleanPath();
		assertEquals(0, tmp.getRoot().list().length);
	}
}
