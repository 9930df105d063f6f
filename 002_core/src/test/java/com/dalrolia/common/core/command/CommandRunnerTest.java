/*
 * Runs real shell commands through CommandRunner to check its exit code, output capture, time
 * limit and failonerror mode. Each test builds a runner from an argument list with a helper and
 * calls execute, which returns the exit code. The commands need sh and sleep on the path.
 */
package com.dalrolia.common.core.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrolia.common.core.exception.CommandRunnerException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandRunnerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static CommandRunner runner(String... command) {
		CommandRunner runner = new CommandRunner();
		runner.setCommandArgs(Arrays.asList(command));
		return runner;
	}

	@Test
	public void runsCommandKeepingLastLinesAndFile() throws Exception {
		File out = tmp.newFile("out.txt");
		CommandRunner runner = runner("sh", "-c", "echo one; echo two; echo three; exit 3");
		// Only the last two lines are kept in memory, while the output file receives all three.
		runner.setMaxOutputLines(2);
		runner.setOutput(out.getPath());
		assertEquals(3, runner.execute());
		assertEquals(3, runner.getExitCode());
		assertTrue(runner.isDone());
		assertEquals(Arrays.asList("two", "three"), runner.getOutputLines());
		assertEquals(Arrays.asList("one", "two", "three"), Files.readAllLines(out.toPath()));
	}

	@Test
	public void killsCommandPastMaxDuration() throws Exception {
		CommandRunner runner = runner("sleep", "30");
		// The command sleeps far longer than the 300 ms limit, so execute must return a nonzero
		// code well within ten seconds and leave the process no longer alive.
		runner.setMsMaxDuration(300);
		long start = System.currentTimeMillis();
		assertTrue(runner.execute() != 0);
		assertTrue(System.currentTimeMillis() - start < 10000);
		assertFalse(runner.getProcess().isAlive());
	}

	@Test
	public void failOnErrorThrows() throws Exception {
		CommandRunner runner = runner("sh", "-c", "exit 2");
		// With failonerror on, a nonzero exit becomes a CommandRunnerException whose message
		// carries the code.
		runner.setFailonerror(true);
		try {
			runner.execute();
			fail("no exception for exit code 2");
		} catch (CommandRunnerException e) {
			assertEquals("Exec returned: 2", e.getMessage());
		}
		try {
			// A command that cannot be started throws the same exception even without failonerror,
			// wrapping the IOException from the launch.
			runner("/nonexistent/command").execute();
			fail("no exception for a missing command");
		} catch (CommandRunnerException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}
}
