/*
 * Holds a signed duration as seven unit counts plus a total in milliseconds, and converts between
 * XML Schema strings, unit fields and TimeUnit values. Every setter first fills values or
 * ms_Duration and then derives the other: computeMSDuration sums the enabled fields into
 * milliseconds, and computeValues splits that total back over the enabled fields. The sign is kept
 * apart in isNegative, and all stored counts stay non-negative. The fields mask decides which
 * units take part, and smallerField is the finest unit kept.
 */
package com.dalrolia.common.core.xml;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Class handle duration according to some Xml Schema formating
 * 
 *  
 */
public class XmlDuration implements Serializable
{
	private static final long serialVersionUID = -8998313870862373069L;

	private static final Log log = LogFactory.getLog(XmlDuration.class);

	private TimeUnit msTimeUnit = TimeUnit.MILLISECONDS;

	private static final String XML_SIGNATURE = "duration";

	/**
	 * Index constants shared by values, fields, coefValues and XML_DELIMITERS, and used as
	 * MessageFormat argument numbers in fromXmlString.
	 */
	private static final int MILLISECOND = 0;
	private static final int SECOND = 1;
	private static final int MINUTE = 2;
	private static final int HOUR = 3;
	private static final int DAY = 4;
	private static final int MONTH = 5;
	private static final int YEAR = 6;

	private final int VALUE_OFFSET = 0;
	private final int VALUE_CONVERTER = 1;

	private static final String XML_POSITIVE_HEADER = "P";
	private static final String XML_NEGATIVE_HEADER = "-P";

	private static final String XML_TIME_DELIMITER = "T";
	private static final char XML_DELIMITERS[] =
	{ '.', 'S', 'M', 'H', 'D', 'M', 'Y' };

	/**
	 * Milliseconds per unit for each index, so values[i] * coefValues[i] gives that field's share
	 * of ms_Duration.
	 */
	private double[] coefValues =
	{ 1, (double) 1000, (double) 1000 * 60, (double) 1000 * 60 * 60,
			(double) 86400000, 2.628288E09, 3.1539456E10 };

	private int[] values =
	{ 0, 0, 0, 0, 0, 0, 0 };

	private boolean[] fields =
	{ true, true, true, true, true, true, true };

	/**
	 * Lowest index set in fields. computeValues rounds any finer remainder into this unit.
	 */
	private int smallerField = MILLISECOND;

	private long ms_Duration;

	private boolean isNegative = false;
	private boolean hasTime = false;

	public XmlDuration()
	{
		clearValues();
	}

	public XmlDuration(String xmlString) throws XmlDurationException
	{
		fromXmlString(xmlString);
	}

	public XmlDuration(long value, TimeUnit unit)
	{
		fromValue(value, unit);
	}

	public XmlDuration(int day, int hour, int minute, boolean isNegative)
	{
		set(0, 0, day, hour, minute, 0, 0, isNegative);
	}

	/**
	 * The field mask and smallerField are left as they are, so a format set earlier still applies
	 * to the next value.
	 */
	public void clearValues()
	{
		hasTime = false;
		isNegative = false;
		ms_Duration = 0;

		for (int i = 0; i < values.length; i++)
		{
			values[i] = 0;
		}
	}

	private void resetFields()
	{
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = true;
		}
		smallerField = MILLISECOND;
	}

	public void addFieldFormat(int fieldIndex)
	{
		if (fieldIndex < MILLISECOND || fieldIndex > YEAR)
		{
			return;
		}
		fields[fieldIndex] = true;
		setFieldFormat(fields);
	}

	/**
	 * Copies at most fields.length entries; a shorter array leaves the later fields unchanged. If
	 * no field ends up enabled, every field is enabled again.
	 */
	public void setFieldFormat(boolean[] format)
	{
		boolean isSmallerFiledSet = false;

		if (format == null)
		{
			resetFields();
			return;
		}

		for (int i = 0; i < fields.length; i++)
		{
			if (format.length > i)
			{
				fields[i] = format[i];
			}

			if (fields[i] && !isSmallerFiledSet)
			{
				smallerField = i;
				isSmallerFiledSet = true;
			}
		}

		if (!isSmallerFiledSet)
		{
			resetFields();
		}

	}

	public static boolean hasType(String xmlType)
	{
		if (xmlType == null)
		{
			return false;
		}

		return xmlType.equalsIgnoreCase(XML_SIGNATURE);
	}

	/**
	 * Disabled fields are skipped, so counts given for them are lost from the total. The sum is a
	 * double and is rounded once at the end.
	 */
	private void computeMSDuration()
	{
		double d = 0;

		for (int i = 0; i < values.length; i++)
		{
			if (values[i] == 0 || !fields[i])
			{
				continue;
			}
			d += values[i] * coefValues[i];
		}

		ms_Duration = Math.round(d);
	}

	/**
	 * Example with every field enabled and ms_Duration 93784005: day = floor(93784005/86400000) =
	 * 1 leaves 7384005, hour 2 leaves 184005, minute 3 leaves 4005, second 4 leaves 5, millisecond
	 * 5.
	 */
	private void computeValues()
	{
		double val = (double) ms_Duration;

		for (int i = values.length - 1; i > smallerField; i--)
		{
			if (!fields[i])
				values[i] = 0;
			else
			{
				values[i] = (int) Math.floor(val / coefValues[i]);
				val -= coefValues[i] * values[i];
			}
		}

		// The remainder goes into the finest enabled unit by rounding rather than flooring. With
		// smallerField at MINUTE, 90000 ms left over becomes 2 minutes.
		values[smallerField] = (int) Math.round(val / coefValues[smallerField]);

		for (int i = smallerField - 1; i >= MILLISECOND; i--)
		{
			values[i] = 0;
		}

		// This only ever sets hasTime; clearValues is what resets it.
		if (values[HOUR] > 0 || values[MINUTE] > 0 || values[SECOND] > 0 || values[MILLISECOND] > 0)
		{
			hasTime = true;
		}

	}

	public void set(int day, int hour, int minute, boolean isNegative)
	{
		set(0, 0, day, hour, minute, 0, 0, isNegative);
	}

	public void set(int hour, int minute, int second, int milliSecond, boolean isNegative)
	{
		set(0, 0, 0, hour, minute, second, milliSecond, isNegative);
	}

	/**
	 * Signs of the arguments are dropped, so the direction comes only from isNegative. Running
	 * computeMSDuration and then computeValues normalises overflowing fields, for example 90
	 * minutes becomes 1 hour and 30 minutes.
	 */
	public void set(int year, int month, int day, int hour, int minute, int second, int milliSecond,
			boolean isNegative)
	{
		clearValues();
		this.isNegative = isNegative;

		values[MILLISECOND] = Math.abs(milliSecond);
		values[SECOND] = Math.abs(second);
		values[MINUTE] = Math.abs(minute);
		values[HOUR] = Math.abs(hour);
		values[DAY] = Math.abs(day);
		values[MONTH] = Math.abs(month);
		values[YEAR] = Math.abs(year);

		computeMSDuration();
		computeValues();
	}

	/**
	 * Builds a MessageFormat pattern that mirrors the units present in the input and parses the
	 * input with it. Example: "-P2DT3H" gives the pattern "-P{4}DT{3}H", which fills values[DAY] =
	 * 2 and values[HOUR] = 3. A null input leaves the duration cleared without an error.
	 */
	public void fromXmlString(String xmlString) throws XmlDurationException
	{
		int idxBegin = 0, idxEnd = 0;

		String fmt = null;
		clearValues();

		if (xmlString == null)
			return;

		// test if negative
		if (xmlString.startsWith(XML_POSITIVE_HEADER))
		{
			idxBegin = 1;
			fmt = XML_POSITIVE_HEADER;
		}
		else if (xmlString.startsWith(XML_NEGATIVE_HEADER))
		{
			idxBegin = 2;
			isNegative = true;
			fmt = XML_NEGATIVE_HEADER;
		}
		else
		{
			throw new XmlDurationException("Parse Error occured while parsing :'" + xmlString
					+ "' Parse message= format should start with '" + XML_POSITIVE_HEADER + "' or '"
					+ XML_NEGATIVE_HEADER + "'");
		}

		// test if date time

		idxEnd = xmlString.indexOf(XML_TIME_DELIMITER);

		String xmlDateString = null;
		String xmlTimeString = null;

		if (idxEnd < 0)
			xmlDateString = xmlString.substring(idxBegin);

		// When the T follows the header directly, as in "PT1H", idxEnd equals idxBegin and there
		// is no date part.
		if (idxEnd > 0)
		{
			hasTime = true;
			xmlTimeString = xmlString.substring(idxEnd);
			if (idxEnd > idxBegin)
				xmlDateString = xmlString.substring(idxBegin, idxEnd);
		}

		// Build date string
		if (xmlDateString != null)
		{
			// Goes from year down to day so the pattern keeps the Y, M, D order. The M tested here
			// is the month, because the minute M appears only in the time part.
			for (int i = YEAR; i >= DAY; i--)
			{
				if (xmlDateString.indexOf(XML_DELIMITERS[i]) > 0)
				{
					fmt = fmt.concat("{" + i + "}" + XML_DELIMITERS[i]);
				}
			}
		}

		// Build time string
		if (xmlTimeString != null)
		{
			// The seconds are written as "{1}", optionally followed by ".{0}", and a single
			// trailing S closes them, so "PT1.5S" gives the pattern "PT{1}.{0}S".
			boolean hasSecond = false;
			fmt = fmt.concat(XML_TIME_DELIMITER);
			if (xmlTimeString.indexOf(XML_DELIMITERS[HOUR]) > 0)
			{
				fmt = fmt.concat("{" + HOUR + "}" + XML_DELIMITERS[HOUR]);
			}
			if (xmlTimeString.indexOf(XML_DELIMITERS[MINUTE]) > 0)
			{
				fmt = fmt.concat("{" + MINUTE + "}" + XML_DELIMITERS[MINUTE]);
			}
			if (xmlTimeString.indexOf(XML_DELIMITERS[SECOND]) > 0)
			{
				fmt = fmt.concat("{" + SECOND + "}");
				hasSecond = true;
			}
			if (xmlTimeString.indexOf(XML_DELIMITERS[MILLISECOND]) > 0)
			{
				fmt = fmt.concat(".{" + MILLISECOND + "}");
				hasSecond = true;
			}
			if (hasSecond)
			{
				fmt = fmt.concat("" + XML_DELIMITERS[SECOND]);
			}

		}

		MessageFormat mf = new MessageFormat(fmt);
		Object[] objs;

		// parse the string
		try
		{
			objs = mf.parse(xmlString);

			for (int i = 0; i < objs.length; i++)
			{
				if (objs[i] != null)
				{
					// The digits after '.' are a fraction of a second: "5" is 500 ms, "25" is 250 ms.
					values[i] = Integer.parseInt((i == MILLISECOND) ? (objs[i] + "00").substring(0, 3) : objs[i].toString());
				}
			}
			computeMSDuration();
			computeValues();

		}
		catch (ParseException e)
		{
			// On any failure the values are cleared before the exception is thrown, so no
			// half-parsed state remains.
			clearValues();
			throw new XmlDurationException("Parse Error at " + e.getErrorOffset()
					+ " occured while parsing :'" + xmlString + "' Parse message=" + e.getMessage(), e);
		}
		catch (NumberFormatException | IndexOutOfBoundsException e)
		{
			clearValues();
			throw new XmlDurationException("Parse Error occured while parsing :'" + xmlString
					+ "' Parse message=" + e.getMessage(), e);
		}

	}

	@Override
	public String toString()
	{
		return toXmlString();
	}

	/**
	 * The day count is always written, so a zero duration comes out as "P0D". Hours, minutes and
	 * seconds appear only when hasTime is set and one of them is non-zero.
	 */
	public String toXmlString()
	{

		String res = (isNegative) ? XML_NEGATIVE_HEADER : XML_POSITIVE_HEADER;

		if (values[YEAR] > 0)
		{
			res = res + values[YEAR] + XML_DELIMITERS[YEAR];
		}

		if (values[MONTH] > 0)
		{
			res = res + values[MONTH] + XML_DELIMITERS[MONTH];
		}

		res = res + values[DAY] + XML_DELIMITERS[DAY];

		// is part date or date time
		if (!hasTime
				|| (values[HOUR] == 0 && values[MINUTE] == 0 && values[SECOND] == 0 && values[MILLISECOND] == 0))
			return res;

		// HH MN SS MMMs
		res += (XML_TIME_DELIMITER);

		if (values[HOUR] > 0)
		{
			res = res + values[HOUR] + XML_DELIMITERS[HOUR];
		}

		if (values[MINUTE] > 0)
		{
			res = res + values[MINUTE] + XML_DELIMITERS[MINUTE];
		}

		// The milliseconds are padded to three digits, so 4 s and 5 ms becomes "4.005S". The
		// method returns here because this output already holds the seconds.
		if (values[MILLISECOND] > 0)
		{
			Object[] objs =
			{ new Long(values[SECOND]), new Long(values[MILLISECOND]) };
			res += MessageFormat.format("{0,number,#}.{1,number,000}" + XML_DELIMITERS[SECOND], objs);
			return res;
		}

		if (values[SECOND] > 0)
		{
			res = res + values[SECOND] + XML_DELIMITERS[SECOND];
		}

		return res;
	}

	/**
	 * Produces text such as "1day 2:3:4.005S". Hours and minutes are always printed once hasTime
	 * is set, even when they are zero.
	 */
	public String toDisplayString()
	{
		String res = (isNegative) ? "-" : "";

		if (values[YEAR] > 0)
		{
			res += values[YEAR] + "year ";
		}

		if (values[MONTH] > 0)
		{
			res += values[MONTH] + "month ";
		}

		if (values[DAY] > 0)
		{
			res += values[DAY] + "day ";
		}

		// is part date or date time
		if (!hasTime)
			return res;

		// HH:MN:SS.MMMS
		res = res + values[HOUR] + ":";
		res = res + values[MINUTE] + ":";

		if (values[MILLISECOND] > 0)
		{
			Object[] objs =
			{ new Long(values[SECOND]), new Long(values[MILLISECOND]) };
			res = res + MessageFormat.format("{0,number,#}.{1,number,000}" + XML_DELIMITERS[SECOND], objs);
			return res;
		}

		res = res + values[SECOND];

		return res;
	}

	/**
	 * The sign is moved into isNegative before the conversion. TimeUnit.convert truncates, so 1500
	 * microseconds becomes 1 ms.
	 */
	public void fromValue(long value, TimeUnit unit)
	{
		clearValues();

		if (value < 0)
		{
			isNegative = true;
			value = -value;
		}

		ms_Duration = msTimeUnit.convert(value, unit);
		computeValues();
	}

	public long getMsDuration()
	{
		return (isNegative) ? -this.ms_Duration : this.ms_Duration;
	}

	/**
	 * Converting to a coarser unit truncates, so 90000 ms is 1 minute. The sign is applied after
	 * the conversion.
	 */
	public long toValue(TimeUnit unit)
	{
		return (isNegative) ? -1 * unit.convert(this.ms_Duration, msTimeUnit) : unit.convert(
				this.ms_Duration, msTimeUnit);
	}

	public int getDay()
	{
		return values[DAY];
	}

	public int getHour()
	{
		return values[HOUR];
	}

	public boolean isNegative()
	{
		return isNegative;
	}

	public int getMilliSecond()
	{
		return values[MILLISECOND];
	}

	public int getMinute()
	{
		return values[MINUTE];
	}

	public int getMonth()
	{
		return values[MONTH];
	}

	public int getSecond()
	{
		return values[SECOND];
	}

	public int getYear()
	{
		return values[YEAR];
	}
}
