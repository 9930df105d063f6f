/*
 * Checks the random helpers: LipsumUtil's dictionary, StringUtil.randomString and RandomUtil's
 * non-zero draws. It also checks RandomRecordRetriever, which returns a random line of a text file
 * or, given a pattern, the part of a matching line marked by ($record). Random tests repeat a
 * fixed number of times, and carry timeouts so a draw loop that never ends fails instead of
 * hanging.
 */
package com.dalrolia.common.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomRecordRetrieverTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes UTF-8 text into the per-test temporary folder and returns the file.
	 */
	private File write(String name, String text) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test(timeout = 10000)
	public void randomWordsComeFromTheDictionary()
	{
		List<String> words = LipsumUtil.getInstance().getDictionary();
		assertTrue(words.size() > 20);
		assertEquals("lorem", words.get(0));
		// An index equal to the dictionary size, one past the end, gives the word Lipsum instead
		// of failing.
		assertEquals("Lipsum", LipsumUtil.getInstance().getWordAt(words.size()));
		for (int i = 0; i < 20; i++)
		{
			assertTrue(words.contains(StringUtil.randomString()));
			// A bound of 3 yields 1 or 2, never 0. A bound above 1 yields at least 1.0, and a
			// bound below 1 yields a fraction above zero.
			int n = RandomUtil.nextIntNotZero(3);
			assertTrue(n == 1 || n == 2);
			double d = RandomUtil.nextDoubleNotZero(2.5);
			assertTrue(d >= 1.0 && d < 2.5);
			double fraction = RandomUtil.nextDoubleNotZero(0.5);
			assertTrue(fraction > 0.0 && fraction < 0.5);
		}
	}

	@Test(timeout = 10000)
	public void randomRecordIsALineOfTheFile() throws Exception
	{
		String path = write("names.txt", "id=1;name=alpha\nid=2;name=beta\nid=3;name=gamma\nid=4;name=delta\n").getPath();
		List<String> lines = Arrays.asList("id=1;name=alpha", "id=2;name=beta", "id=3;name=gamma", "id=4;name=delta");
		for (int i = 0; i < 10; i++)
		{
			assertTrue(lines.contains(RandomRecordRetriever.getRandomRecord(path)));
			// ($record) marks the part returned, here the name after name=.
			String name = RandomRecordRetriever.getRandomRecord(path, "id=($:1);name=($record)");
			assertTrue(name, Arrays.asList("alpha", "beta", "gamma", "delta").contains(name));
		}
	}

	@Test(timeout = 10000)
	public void linesNotMatchingTheExpressionAreSkipped() throws Exception
	{
		// Only two of the four lines match the pattern; over 50 draws, header and note must never
		// come back.
		String path = write("notes.txt", "header\nid=1;name=alpha\nid=2;name=beta\nnote\n").getPath();
		for (int i = 0; i < 50; i++)
		{
			String name = RandomRecordRetriever.getRandomRecord(path, "id=($:1);name=($record)");
			assertTrue(name, name.equals("alpha") || name.equals("beta"));
		}
	}

	@Test(timeout = 10000)
	public void everyLineCanBeDrawn() throws Exception
	{
		String path = write("toto.txt", "alpha\nbeta\ngamma\ndelta\n").getPath();
		Set<String> drawn = new HashSet<String>();
		// Loops until all four lines have been drawn; the timeout fails the test if one never
		// comes up.
		while (drawn.size() < 4)
			drawn.add(RandomRecordRetriever.getRandomRecord(path));
		assertEquals(new HashSet<String>(Arrays.asList("alpha", "beta", "gamma", "delta")), drawn);
	}

	@Test
	public void badFilesAndRecordsAreReported() throws Exception
	{
		// Each case gives a file, a pattern and an expected message fragment: an empty file, a
		// line the pattern does not match, and a pattern naming ($other) instead of ($record).
		String[][] cases = { { write("empty.txt", "").getPath(), null, "is empty" },
				{ write("other.txt", "xyz\n").getPath(), "id=($record)", "doesn't match" },
				{ write("noattr.txt", "id=7\n").getPath(), "id=($other)", "record must exist" } };
		for (String[] c : cases)
		{
			try
			{
				RandomRecordRetriever.getRandomRecord(c[0], c[1]);
				fail(c[0]);
			} catch (Exception expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains(c[2]));
			}
		}
	}

	@Test(timeout = 30000)
	public void mainReadsTotoInTheWorkingDirectory() throws Exception
	{
		write("toto.txt", "only record\n");
		// Runs main in a new JVM with the temporary folder as working directory, where main finds
		// toto.txt, using this JVM's java binary and class path.
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), RandomRecordRetriever.class.getName());
		builder.directory(folder.getRoot());
		// Merging stderr into stdout lets one read drain both streams, and reading to the end
		// before waitFor keeps the child from blocking on a full pipe.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		assertEquals("record = only record", output.trim());
	}
}
