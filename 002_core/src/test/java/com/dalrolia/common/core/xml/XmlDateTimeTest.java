/*
 * Tests that XmlDateTime parses and prints each XML Schema date and time type, converts values to
 * GMT and keeps second fractions as milliseconds, and that XmlDuration parses, prints and totals
 * durations. Default time zone and locale changes are restored in finally blocks.
 */
package com.dalrolia.common.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class XmlDateTimeTest {

	@Test
	public void parsesAndPrintsEachTypeOfTheTable() throws Exception {
		// Each row gives a type, an input and the expected output. The type may carry xs:, xsd: or
		// no prefix, and a value without a zone is printed with Z, as in 2010-11 giving 2010-11Z.
		String[][] table = {
				{ "xs:dateTime", "2000-01-02T03:04:05-05:30", "2000-01-02T03:04:05-05:30" },
				{ "xs:date", "2000-02-02+02:00", "2000-02-02+02:00" },
				{ "date", "2000-02-02T10:00:00Z", "2000-02-02T10:00:00Z" },
				{ "xsd:gYearMonth", "2010-11", "2010-11Z" },
				{ "gYear", "2000", "2000Z" },
				{ "gMonthDay", "01-21", "01-21Z" },
				{ "gMonth", "1", "1Z" },
				{ "gDay", "12", "12Z" },
				{ "gTime", "12:30:00", "12:30:00Z" } };
		for (String[] row : table) {
			assertEquals(row[0], row[2], new XmlDateTime(row[0], row[1]).toXmlString());
		}
		// Durations are handled by XmlDuration, not by this class.
		assertFalse(XmlDateTime.hasType("duration"));
		try {
			new XmlDateTime("xs:date", "02/02/2000");
			fail("not an xml date");
		} catch (XmlDateTimeException e) {
		}
		Calendar cal = new XmlDateTime("xs:dateTime", "2000-01-02T03:04:05Z").toLocalCalendar();
		// 2000-01-01T00:00Z is 946684800 s; adding 1 day and 3:04:05 (97,445 s) gives 946782245 s.
		assertEquals(946782245000L, cal.getTimeInMillis());
	}

	@Test
	public void gmtStringUsesTheOffsetOfTheValue() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			// Two default zones are tried to show that the result depends only on the offset in
			// the text.
			for (String id : new String[] { "UTC", "Europe/Paris" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				// 12:00 at +01:00 is 11:00Z, and 12:00 at -05:30 is 17:30Z.
				assertEquals(id, "2000-01-01T11:00:00Z", new XmlDateTime("xs:dateTime", "2000-01-01T12:00:00+01:00").toGMTXmlString());
				assertEquals(id, "2000-07-01T17:30:00Z", new XmlDateTime("xs:dateTime", "2000-07-01T12:00:00-05:30").toGMTXmlString());
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void fractionsOfSecondsAreMilliseconds() throws Exception {
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			XmlDateTime d = new XmlDateTime("xs:dateTime", "2000-01-01T12:00:05.250+01:00", true);
			assertEquals(5, d.getSecond());
			assertEquals(250, d.getNbMilliSecond());
			assertEquals("2000-01-01T12:00:05.250+01:00", d.toXmlString());
			// where the decimal separator is a comma, the fraction is left to the time zone text
			Locale.setDefault(Locale.FRANCE);
			// A fraction of .5 becomes 500 ms.
			assertEquals(500, new XmlDateTime("xs:dateTime", "2000-01-01T12:00:05.5Z", true).getNbMilliSecond());
		} finally {
			Locale.setDefault(locale);
		}
		// PT1.5S totals 1.5 × 1000 = 1500 ms.
		assertEquals(1500, new XmlDuration("PT1.5S").getMsDuration());
		assertEquals(250, new XmlDuration("PT0.25S").getMilliSecond());
		// The sign is kept, and seconds are printed with three fraction digits.
		assertEquals("-P1DT2H3M4.500S", new XmlDuration("-P1DT2H3M4.5S").toXmlString());
	}

	@Test
	public void durationWithoutTimeValuesOrDigits() throws Exception {
		// A zero time part is left out of the printed form.
		assertEquals("P1D", new XmlDuration("P1DT0H").toXmlString());
		try {
			// A non-digit count of days throws XmlDurationException.
			new XmlDuration("PxD");
			fail("not a number of days");
		} catch (XmlDurationException e) {
		}
	}
}
