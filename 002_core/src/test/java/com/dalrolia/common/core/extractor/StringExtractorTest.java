/*
 * Exercises a pattern matcher whose expressions mix literal text with ($...) fields: named
 * captures, anonymous fixed-length skips ($:n), a wildcard ($*) and an OR choice
 * ($func(OR)<|..|>). Each stringMatch call replaces the values that getAttributeValue then reads,
 * so every value assertion must come after the match that filled it. Invalid expressions go
 * through isExpressionValid, and the exception message is compared with the localized text for a
 * key.
 */
package com.dalrolia.common.core.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import com.dalrolia.common.core.exception.StringExtractorException;

import org.junit.Test;

public class StringExtractorTest
{
	/**
	 * JUnit makes a new test object for each test method, so the length limit set in one test does
	 * not carry into the others.
	 */
	private final StringExtractor extractor = new StringExtractor();

	@Test
	public void matchesKeysAndCapturesValues()
	{
		assertTrue(extractor.stringMatch("($:5) ($user)@($host:9) says ($*)", "12:00 bob@127.0.0.1 says hi there"));
		assertEquals("bob", extractor.getAttributeValue("user"));
		assertEquals("127.0.0.1", extractor.getAttributeValue("host"));
		// A name that is not in the last expression gives null.
		assertNull(extractor.getAttributeValue("other"));

		assertTrue(extractor.stringMatch("($*)error: ($msg)", "12:00 error: disk full"));
		assertEquals("disk full", extractor.getAttributeValue("msg"));

		// The OR field matches one of the listed separators, here "- ", and the capture before it
		// ends where that separator starts.
		assertTrue(extractor.stringMatch("($level)($func(OR)<|: |- |>)($msg)", "WARN- low disk"));
		assertEquals("WARN", extractor.getAttributeValue("level"));
		assertEquals("low disk", extractor.getAttributeValue("msg"));
		// c is none of the choices, so the match fails.
		assertFalse(extractor.stringMatch("x($func(OR)<|a|b|>)y", "xcy"));

		// The fixed length is longer than the data that is left ("12" has two characters, not
		// three), so the match fails.
		assertFalse(extractor.stringMatch("id=($id:3)", "id=12"));
		// Data left over after the final literal fails the match, so the whole input must be used
		// up.
		assertFalse(extractor.stringMatch("a($x)b", "a1b2"));
	}

	@Test
	public void fixedLengthCountAsWritten()
	{
		// A leading zero does not change the count: 02 skips two characters, "xy".
		assertTrue(extractor.stringMatch("a($:02)b", "axyb"));
		assertTrue(extractor.stringMatch("($id:02)-x", "ab-x"));
		assertEquals("ab", extractor.getAttributeValue("id"));
		// A negative length makes stringMatch return false.
		assertFalse(extractor.stringMatch("($:-1)x", "abc"));
	}

	@Test
	public void orChoiceAtTheStartOfTheData()
	{
		// The capture before the choice may be empty when the choice starts the data, so sign gets
		// "".
		assertTrue(extractor.stringMatch("($sign)($func(OR)<|-|+|>)rest", "+rest"));
		assertEquals("", extractor.getAttributeValue("sign"));
	}

	@Test
	public void multiLineData()
	{
		assertTrue(extractor.stringMatch("a=($a)\nb=($b)", "a=1\nb=2"));
		assertEquals("1", extractor.getAttributeValue("a"));
		assertEquals("2", extractor.getAttributeValue("b"));
		// A "\n\r" ending in the data still matches the "\n" in the expression.
		assertTrue(extractor.stringMatch("a=($a)\nb=($b)", "a=3\n\rb=4"));
		assertEquals("4", extractor.getAttributeValue("b"));
		// The data ends before the second line, so the match fails.
		assertFalse(extractor.stringMatch("a=($a)\nb=($b)", "a=1"));
	}

	@Test
	public void subAttributesInOrder()
	{
		// Names come back in the order they first appear. Anonymous, wildcard and OR fields are
		// left out, and the repeated user is listed once.
		assertEquals(Arrays.asList("user", "id", "host"),
				extractor.getSubAttributes("($user) ($id:4) ($:2) ($*) ($func(OR)<|a|b|>) ($host) ($user)"));
	}

	@Test
	public void invalidExpressionsGiveTheirTexts() throws Exception
	{
		// The eight pairs of adjacent fields, with no literal between them, map in order to the
		// keys syntaxError1 to syntaxError8.
		String[] syntax = { "($*)($*)", "($*)($:2)", "($*)($b:2)", "($*)($b)", "($a)($*)", "($a)($:2)", "($a)($b:2)", "($a)($b)" };
		for (int i = 0; i < syntax.length; i++)
		{
			assertRefused(syntax[i], "syntaxError" + (i + 1), "");
		}
		assertRefused("($)", "ErrorEmptyAttribute", "");
		assertRefused("($a)-($a)", "ErrorDuplicateAttribute", "");
		// The message for a bad name ends with the allowed characters and then "' !".
		assertRefused("($a b)", "ErrorBadAttributeName", extractor.getAllowedChars() + "' !");
		extractor.setAttributeMaxLength(3);
		// With the limit at 3, the four-character name abcd is refused, and the message ends with
		// the limit followed by " !".
		assertRefused("($abcd:2)", "ErrorBadLength", "3 !");
		// This expression is valid: it passes without throwing because the names a, b and c fit
		// the limit of 3.
		extractor.isExpressionValid("($a)-($b:2)($c)");
	}

	/**
	 * Checks three things: isExpressionValid throws with the localized text for key plus tail,
	 * that text is not "???", and stringMatch refuses the same expression.
	 */
	private void assertRefused(String expression, String key, String tail)
	{
		try
		{
			extractor.isExpressionValid(expression);
			fail(expression);
		} catch (StringExtractorException expected) {
			String text = com.dalrolia.common.core.util.ResIntl.get(extractor, key);
			assertFalse(key, text.equals("???"));
			assertEquals(text + tail, expected.getMessage());
		}
		assertFalse(extractor.stringMatch(expression, "abc"));
	}
}
