package com.dalrolia.common.core.bytecode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

/**
 * Test helper: starts a main class in a child JVM the way the README says (test class path,
 * SystemClassPathLoader as system class loader, java.net opened), and builds jars at test time.
 */
public class ChildJvm {

	/** Runs mainClass in dir; returns the exit code, the output goes to dir/child.out. */
	public static int run(File dir, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java",
				"-Djava.system.class.loader=" + SystemClassPathLoader.class.getName(),
				"--add-opens", "java.base/java.net=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "child.out")).start();
		return p.waitFor();
	}

	/** Compiles the sources (class name, then text) against the test class path into a jar. */
	public static File compileJar(File jar, String... sources) throws Exception {
		File src = Files.createTempDirectory(jar.getParentFile().toPath(), "src").toFile();
		List<String> args = new ArrayList<String>(Arrays.asList("-d", src.getPath(), "-cp", System.getProperty("java.class.path")));
		for (int i = 0; i < sources.length; i += 2) {
			File f = new File(src, sources[i].replace('.', '/') + ".java");
			f.getParentFile().mkdirs();
			Files.writeString(f.toPath(), sources[i + 1]);
			args.add(f.getPath());
		}
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
			throw new IllegalStateException("compile failed");
		}
		List<Object> entries = new ArrayList<Object>();
		for (int i = 0; i < sources.length; i += 2) {
			String name = sources[i].replace('.', '/') + ".class";
			entries.add(name);
			entries.add(Files.readAllBytes(new File(src, name).toPath()));
		}
		return jar(jar, entries.toArray());
	}

	/** Writes a jar of the entries: name, then content (String or byte[]), in that order. */
	public static File jar(File jar, Object... entries) throws Exception {
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry((String) entries[i]));
			out.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes() : (byte[]) entries[i + 1]);
		}
		out.close();
		return jar;
	}
}
