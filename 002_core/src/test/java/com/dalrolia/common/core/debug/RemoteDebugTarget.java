package com.dalrolia.common.core.debug;

/**
 * Main class of the JVM that RemoteDebugTest attaches to: it waits in park() until killed.
 */
public class RemoteDebugTarget {

	public static void main(String[] args) throws InterruptedException {
		park("hello", 42);
	}

	static void park(String label, int count) throws InterruptedException {
		System.out.println("ready " + label + count);
		System.out.flush();
		while (true)
			Thread.sleep(100);
	}
}
