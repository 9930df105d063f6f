/*
 * Round-trips MessageFormatter's string and CSV formats back to a map: the object name, version
 * and event id come back under TRK_ and EVENTID keys, values keep their own names, and options
 * gain an OPT_ prefix.
 */
package com.dalrolia.common.circularbuffer;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MessageFormatterTest {

	private static HashMap<String, String> values() {
		HashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("user", "alice");
		// Values holding '=', '|' and an empty text check that separators inside values and empty
		// fields survive the round trip.
		values.put("formula", "a=b|c");
		values.put("empty", "");
		return values;
	}

	private static HashMap<String, String> options() {
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("source", "web");
		return options;
	}

	private static Map<String, String> expected() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("TRK_OBJECTNAME", "Order");
		m.put("TRK_OBJECTVERSION", "2");
		m.put("EVENTID", "42");
		m.putAll(values());
		m.put("OPT_source", "web");
		return m;
	}

	@Test
	public void stringMessageRoundTrip() {
		String msg = MessageFormatter.createStringMessage("Order", "2", 42L, values(), options());
		assertEquals(expected(), MessageFormatter.createHashmapMessage(msg));
	}

	@Test
	public void csvMessageRoundTrip() {
		String csv = MessageFormatter.messageToCsv("Order", "2", 42L, values(), options());
		assertEquals(expected(), MessageFormatter.csvMessageToMap(csv));

		Map<String, String> noOptions = expected();
		noOptions.remove("OPT_source");
		// Null options add no OPT_ keys to the parsed map.
		assertEquals(noOptions, MessageFormatter.csvMessageToMap(MessageFormatter.messageToCsv("Order", "2", 42L, values(), null)));
	}

	@Test
	public void emptyObjectNameKeepsTheOtherFieldsInPlace() {
		// The empty name comes back as an empty TRK_OBJECTNAME while every other key still
		// matches.
		String msg = MessageFormatter.createStringMessage("", "2", 42L, values(), options());
		Map<String, String> m = expected();
		m.put("TRK_OBJECTNAME", "");
		assertEquals(m, MessageFormatter.createHashmapMessage(msg));
	}
}
