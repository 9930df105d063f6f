/*
 * Runs the RemoteDebug tool end to end. The first test starts a separate JVM with a JDWP socket
 * agent, reads the agent's port from its first console line, and launches RemoteDebug against it
 * as a second process in a temporary working directory. It then checks the single .dump file left
 * there. The second test runs RemoteDebug in the test JVM through ConsoleCapture, once for the
 * usage text and once against a port with no listener.
 */
package com.dalrolia.common.core.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.common.core.util.ConsoleCapture;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoteDebugTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This is the launcher of the JVM running the tests, so both child processes use the same
	 * runtime.
	 */
	private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

	/**
	 * Resolves the class path entry, a directory or a jar, that the class was loaded from, so that
	 * a child JVM gets the same classes.
	 */
	private static String location(Class<?> c) throws Exception {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	@Test
	public void dumpsEveryThreadOfRemoteJvm() throws Exception {
		// Address port 0 lets the agent pick a free port, and suspend=n lets main run at once.
		// Merging stderr puts the agent's "Listening..." line into the stream read below.
		Process target = new ProcessBuilder(JAVA, "-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=127.0.0.1:0",
				"-cp", location(RemoteDebugTarget.class), RemoteDebugTarget.class.getName()).redirectErrorStream(true).start();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(target.getInputStream()));
			// The agent's line arrives before the target's own "ready" line, so the two reads must
			// stay in this order.
			String listening = in.readLine();
			assertTrue(listening, listening.startsWith("Listening for transport dt_socket at address: "));
			String port = listening.substring(listening.lastIndexOf(' ') + 1);
			// Seeing "ready hello42" means the target is already inside park(), so that frame is
			// on its main thread when the dump is taken.
			assertEquals("ready hello42", in.readLine());

			// The temporary folder is the working directory, so the dump file lands there and the
			// filter below finds exactly one.
			Process debug = new ProcessBuilder(JAVA, "-cp", location(RemoteDebug.class), RemoteDebug.class.getName(),
					"hostname", "127.0.0.1", "port", port).directory(tmp.getRoot()).redirectErrorStream(true).start();
			// All output is read before waitFor so the child cannot block on a full pipe. The text
			// then serves as the assertion message.
			String output = new String(debug.getInputStream().readAllBytes());
			assertEquals(output, 0, debug.waitFor());

			File[] dumps = tmp.getRoot().listFiles((dir, name) -> name.endsWith(".dump"));
			assertEquals(output, 1, dumps.length);
			String dump = new String(Files.readAllBytes(dumps[0].toPath()));
			assertTrue(dump, dump.contains("Name = main("));
			assertTrue(dump, dump.contains(RemoteDebugTarget.class.getName() + ".park(label<["));
			assertTrue(dump, dump.contains("] hello>, count<[-1] 42>) [RemoteDebugTarget.java("));
			assertTrue(target.isAlive());
		} finally {
			// park() never returns, so the target is destroyed in finally even when an assertion
			// fails.
			target.destroy();
		}
	}

	@Test
	public void printsUsageAndAttachError() throws Exception {
		int port;
		// Binds an ephemeral socket and closes it at once, which yields a port that very likely
		// has no listener.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Text may go to either stream, so both captured strings are searched.
		String[] res = ConsoleCapture.run(null, () -> RemoteDebug.main(new String[] { "-h" }));
		assertTrue((res[0] + res[1]).contains("RemoteDebug [transport dt_socket] [hostname hostName] [port port]"));
		res = ConsoleCapture.run(null, () -> RemoteDebug.main(new String[] { "hostname", "127.0.0.1", "port", "" + port }));
		String text = res[0] + res[1];
		assertTrue(text, text.contains("Cannot attach process to remote"));
		assertTrue(text, text.contains("fail to attach process"));
	}
}
