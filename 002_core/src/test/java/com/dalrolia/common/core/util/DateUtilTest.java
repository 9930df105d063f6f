/*
 * Checks DateUtil's parsing and formatting in several fixed patterns, its time and duration
 * helpers, and the related FormattedDate and NumberFormatUtil classes. Parsing is expected to be
 * strict. Out-of-range fields and wrong layouts raise IllegalArgumentException or give null rather
 * than rolling over to another date.
 */
package com.dalrolia.common.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest
{
	@Test
	public void parseAndFormatRoundTrips() throws Exception
	{
		// Day-first input with dots; a date-only string sets the time to midnight.
		Calendar cal = DateUtil.dateStringToCalendar("15.01.2024");
		assertEquals("2024-01-15", DateUtil.calendarToShortDateString(cal));
		assertEquals(0, cal.get(Calendar.HOUR_OF_DAY));

		Calendar stamp = DateUtil.timestampStringToCalendar("2024-01-15 10:20:30.250");
		// The timestamp string leaves out the milliseconds, while the calendar keeps 250.
		assertEquals("2024-01-15 10:20:30", DateUtil.calendarToTimestampString(stamp));
		assertEquals(250, stamp.get(Calendar.MILLISECOND));

		// 2024 is a leap year, so February 29 parses and formats back unchanged.
		Date date = DateUtil.localeStringToDate("2024-02-29 23:59:58");
		assertEquals("2024-02-29 23:59:58", DateUtil.dateToLocaleString(date));
		Date gmt = DateUtil.gmtStringToDate("2024-02-29 23:59:58 GMT");
		assertEquals("2024-02-29 23:59:58 GMT", DateUtil.dateToGmtString(gmt));

		assertEquals("10:20:30", DateUtil.millisToTimeString(DateUtil.timeStringToMillis("10:20:30")));
		assertArrayEquals(new int[] { 10, 20, 30, 5, 1 }, DateUtil.getTime("10:20:30.5"));
		// 3600000 + 120000 + 3000 + 4 = 3723004 ms, printed unit by unit.
		assertEquals("1h2m3s4ms", DateUtil.formatDurationMillis(DateUtil.hoursToMillis(1) + DateUtil.minutesToMillis(2)
				+ DateUtil.secondsToMillis(3) + 4));
		// The d/M/yyyy pattern drops leading zeros. 31/02 does not exist, so null comes back
		// instead of a date in March.
		assertEquals("5/1/2024", DateUtil.applyDateFormat("05/01/2024", "d/M/yyyy"));
		assertNull(DateUtil.applyDateFormat("31/02/2024", "d/M/yyyy"));
		// Month 13 fits neither pattern, so the check is false.
		assertFalse(DateUtil.isDateFormatOK("2024-13-15", new String[] { "dd/MM/yyyy", "yyyy-MM-dd" }));
	}

	@Test
	public void invalidDatesAndTimesAreRefused()
	{
		// In turn: slashes instead of dashes, month 13, day 32, minute 60, hour 24, and a
		// one-digit hour.
		String[] bad = { "2024/1/15", "2024-13-01", "2024-01-32", "10:60:00", "24:00:00", "1:20:30" };
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				DateUtil.timestampStringToCalendar(bad[i]);
				fail(bad[i]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void formattedDateAndNumbers()
	{
		// A null format falls back to DEFAULT_DATE_FORMAT, which must accept 05/03/2024.
		FormattedDate date = new FormattedDate("05/03/2024", null);
		assertEquals(FormattedDate.DEFAULT_DATE_FORMAT, date.getFormat());
		assertEquals("05/03/2024", date.getDateString());
		assertEquals("2024.03.05", new FormattedDate(date.getDate(), "yyyy.MM.dd").getDateString());

		assertEquals("3.10", NumberFormatUtil.get2DecimalValue(3.1));
		// 3.6 rounds to 4 with no decimals, and the ',' passed to getNumberFormat shows up as the
		// decimal mark in 0,5.
		assertEquals("4", NumberFormatUtil.get0DecimalValue(Double.valueOf(3.6)));
		assertEquals("0,5", NumberFormatUtil.getNumberFormat(1, 3, ',').format(0.5));
	}
}
