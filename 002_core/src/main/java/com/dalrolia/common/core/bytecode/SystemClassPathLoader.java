package com.dalrolia.common.core.bytecode;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * System class loader for Java 9 and later, where the JVM's own application class loader is no
 * URLClassLoader, so DynamicClassPath cannot add to it. Start the JVM with
 * <pre>
 * -Djava.system.class.loader=com.dalrolia.common.core.bytecode.SystemClassPathLoader
 * --add-opens java.base/java.net=ALL-UNNAMED
 * </pre>
 * It holds java.class.path and delegates to its parent's parent (the platform loader), so it
 * defines the application's classes, which then see what DynamicClassPath adds.
 */
public class SystemClassPathLoader extends URLClassLoader {

	public SystemClassPathLoader(ClassLoader parent) {
		super(classPath(), parent.getParent());
	}

	private static URL[] classPath() {
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[entries.length];
		for (int i = 0; i < entries.length; i++) {
			try {
				urls[i] = new File(entries[i]).toURI().toURL();
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException(entries[i], e);
			}
		}
		return urls;
	}
}
