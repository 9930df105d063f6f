/*
 * Boots a compiled launcher in a child JVM from a temporary install dir, then checks what
 * ApplicationBoot put on the class path and how ApplicationContext expands path variables. The
 * child's console output lands in child.out, and a failing assertion shows it.
 */
package com.dalrolia.common.core.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.bytecode.ChildJvm;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationBootTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A caller's main, run in the install dir. */
	public static class Caller {
		public static void main(String[] args) {
			ApplicationBoot boot = new ApplicationBoot(args);
			// The order matters: the product jar and the extra directory must be on the class path
			// before t.BootLauncher is built, because its constructor needs both the class and
			// r.txt.
			boot.addProductJars("launcher");
			boot.addMiscPathsFromFile("${install.dir}/lib/misc.txt");
			boot.getApplicationLauncher("t.BootLauncher");
		}
	}

	@Test
	public void bootAddsProductJarsAndPathsThenBuildsTheLauncher() throws Exception {
		File dir = tmp.newFolder("app");
		File lib = new File(dir, "lib");
		lib.mkdir();
		ChildJvm.compileJar(new File(lib, "launcher-1.0.jar"), "t.BootLauncher",
				"package t; public class BootLauncher { public BootLauncher(com.dalrolia.common.core.boot.ApplicationContext c) throws Exception {"
				+ " String r = new String(getClass().getClassLoader().getResourceAsStream(\"r.txt\").readAllBytes());"
				+ " java.nio.file.Files.writeString(java.nio.file.Path.of(c.expandPathVariables(\"${log.dir}/boot.txt\")), r + c.getInstallDir()); } }");
		// The list mixes a comment, a real jar name with padding around it, a bare name, and a jar
		// that is not in lib. The trace assertions expect only the padded launcher-1.0.jar line to
		// be added.
		Files.writeString(new File(lib, "product_jar_files.txt").toPath(), "# product jars\n  launcher-1.0.jar \t\nlauncher\nlauncherx-2.0.jar\n");
		File extra = new File(dir, "extra");
		extra.mkdir();
		Files.writeString(new File(extra, "r.txt").toPath(), "res:");
		Files.writeString(new File(lib, "misc.txt").toPath(), extra.getPath() + "\n");

		int rc = ChildJvm.run(dir, Caller.class.getName(), "-l");
		assertEquals(Files.readString(new File(dir, "child.out").toPath()), 0, rc);
		// BootLauncher writes the content of r.txt, read through its class loader, followed by the
		// install dir from the context. This checks both the misc path and the install dir.
		assertEquals("res:" + dir.getCanonicalPath(), Files.readString(new File(dir, "log/boot.txt").toPath()));
		String trace = Files.readString(new File(dir, "log/start.tmp").toPath());
		assertTrue(trace, trace.contains("Add '" + dir.getCanonicalPath() + "/lib/launcher-1.0.jar' to classpath"));
		assertTrue(trace, trace.contains("Add '" + extra.getPath() + "' to classpath"));
		assertTrue(trace, !trace.contains("launcherx"));
		assertTrue(trace, !trace.contains("lib/launcher'"));
	}

	@Test
	public void contextExpandsVariables() {
		ApplicationContext ctx = new ApplicationContext();
		ctx.setInstallDir("/opt/app");
		ctx.setModuleName("core");
		ctx.setModuleVersion("3.0");
		String user = System.getProperty("user.dir");
		// The ${...} and $(...) forms both expand, and the backslash comes out as '/'.
		assertEquals("/opt/app/lib/core-3.0.jar", ctx.expandPathVariables("${install.dir}\\lib/$(module.name)-${module.version}.jar"));
		assertEquals(user + "/x", ctx.expandPathVariables("$(user.dir)/x"));
		// No log dir is set on this context, so ${log.dir} stays as written.
		assertEquals("${log.dir}/a", ctx.expandPathVariables("${log.dir}/a"));
	}
}
