package com.dalrolia.common.circularbuffer;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MessageFormatterTest {

	@Test
	public void csvMessageRoundTrip() {
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("USER", "alice; \"the\" admin");
		values.put("EMPTY", "");
		Map<String, String> options = new LinkedHashMap<String, String>();
		options.put("HOST", "h1");

		String csv = MessageFormatter.messageToCsv("obj", "1.0", 42L, values, options);
		Map<?, ?> back = MessageFormatter.csvMessageToMap(csv);

		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("TRK_OBJECTNAME", "obj");
		expected.put("TRK_OBJECTVERSION", "1.0");
		expected.put("EVENTID", "42");
		expected.putAll(values);
		expected.put("OPT_HOST", "h1");
		assertEquals(expected, back);
	}
}
