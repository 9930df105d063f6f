/*
 * Registers the project's converters with BeanUtils ConvertUtils once for the class, then converts
 * text to objects and back through StringRepresentableUtil. The round trips cover colours, fonts,
 * numbers with comma decimals, alignment enums given by number, data tables as CSV, XML date-times
 * and durations, and crypted strings. A second test checks the fallback values given for
 * unreadable text.
 */
package com.dalrolia.common.core.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.beanutils.ConvertUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalrolia.common.core.collection.DataTable;
import com.dalrolia.common.core.enumeration.AlignmentX;
import com.dalrolia.common.core.enumeration.AlignmentY;
import com.dalrolia.common.core.interfaces.StringRepresentable;
import com.dalrolia.common.core.util.StringRepresentableUtil;
import com.dalrolia.common.core.xml.XmlCrypter;
import com.dalrolia.common.core.xml.XmlDateTime;
import com.dalrolia.common.core.xml.XmlDuration;

public class RegisterConvertersTest {

	/**
	 * Registration changes ConvertUtils' global converter table, so it runs once before any test.
	 */
	@BeforeClass
	public static void register() {
		RegisterConverters.register();
	}

	private static String text(Object value) {
		return StringRepresentableUtil.getStringRepresentation(value);
	}

	@Test
	public void textToObjectAndBack() {
		Color color = (Color) ConvertUtils.convert("[10; 20; 30]", Color.class);
		assertEquals(new Color(10, 20, 30), color);
		// Spaces in the input are accepted, but the text form is written without them.
		assertEquals("[10;20;30]", text(color));

		Font font = (Font) ConvertUtils.convert("Dialog;bold;12", Font.class);
		assertEquals(new Font("Dialog", Font.BOLD, 12), font);
		// The style is read as a word but written as its number: Font.BOLD is 1.
		assertEquals("Dialog;1;12", text(font));

		assertEquals(1.5, (Double) ConvertUtils.convert("1,5", Double.class), 0);
		// The comma is the decimal separator and the dot groups thousands, so 1.234,5 gives
		// 1234.5. For Integer, 2.9 gives 2, not 3.
		assertEquals(1234.5, (Double) ConvertUtils.convert("1.234,5", Double.class), 0);
		assertEquals(Integer.valueOf(2), ConvertUtils.convert("2.9", Integer.class));

		// Enums are read from numbers: 2 is Left for AlignmentX and 1 is Up for AlignmentY, and
		// Down is written as 2.
		assertSame(AlignmentX.Left, ConvertUtils.convert("2", AlignmentX.class));
		assertSame(AlignmentY.Up, ConvertUtils.convert("1", AlignmentY.class));
		assertEquals("2", text(AlignmentY.Down));

		DataTable source = new DataTable(new String[] { "a", "b" });
		source.appendData(new String[][] { { "1", "2" } });
		String csv = text(source);
		DataTable table = (DataTable) ConvertUtils.convert(csv, DataTable.class);
		assertEquals("2", table.get(0, 1));
		// The table read from the CSV gives back the same text, so the converter reads and writes
		// the same format.
		assertEquals(csv, text(table));

		XmlDateTime date = (XmlDateTime) ConvertUtils.convert("2024-03-05T10:20:30Z", XmlDateTime.class);
		assertEquals(2024, date.getYear());
		assertEquals(20, date.getMinute());
		assertEquals(date.toXmlString(), text(date));
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.set(2024, Calendar.MARCH, 5, 1, 2, 3);
		// The converter registered for XmlDateTime also formats a Calendar, writing the UTC offset
		// as +00:00.
		assertEquals("2024-03-05T01:02:03+00:00", ((StringRepresentable) ConvertUtils.lookup(XmlDateTime.class)).toStringRepresentation(cal));

		XmlDuration duration = (XmlDuration) ConvertUtils.convert("P1DT2H", XmlDuration.class);
		// P1DT2H is one day and two hours: 26 * 3600 * 1000 = 93,600,000 ms.
		assertEquals(26 * 3600 * 1000L, duration.getMsDuration());
		assertEquals("P1DT2H", text(duration));

		String crypted = text(new XmlCrypter("secret"));
		// The crypted text converts back to an XmlCrypter whose getValue gives the original text.
		assertEquals("secret", ((XmlCrypter) ConvertUtils.convert(crypted, XmlCrypter.class)).getValue());
	}

	@Test
	public void unreadableTextGivesDefaultOrNaN() {
		// Too few parts give white, a size that is not a number gives SansSerif plain 10, and
		// unreadable text gives NaN for Double but 0 for Integer.
		assertEquals(new Color(255, 255, 255), ConvertUtils.convert("10;20", Color.class));
		assertEquals(new Font("SansSerif", Font.PLAIN, 10), ConvertUtils.convert("Dialog;bold;big", Font.class));
		assertTrue(Double.isNaN((Double) ConvertUtils.convert("abc", Double.class)));
		assertEquals(Integer.valueOf(0), ConvertUtils.convert("abc", Integer.class));
	}
}
