package com.dalrolia.common.core.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * This class is for Number Format tool!
 *
 */
public class NumberFormatUtil
{
	/**
	 * simple two Decimal format
	 */
	public static DecimalFormat twoDecimalFmt = null;
	/**
	 * Both shared formats are built once in the static block and used by every call.
	 */
	public static DecimalFormat zeroDecimalFmt = null;
	
	static
	{
		// init formats.
		zeroDecimalFmt = getNumberFormat(0, 0, '.');
		// Minimum and maximum fraction digits are equal, so the output always has exactly that
		// many decimals: 3.1 gives "3.10" with 2 and "3" with 0.
		twoDecimalFmt = getNumberFormat(2, 2, '.');
	}
	
	
	/**
	 * Create a new <code>Number Formatter</code>.
	 * 
	 * @param minimumFractionDigits
	 *            int
	 * @param maximumFractionDigits
	 *            int
	 * @param decimalSeparator
	 *            char
	 * @return DecimalFormat
	 */
	public static DecimalFormat getNumberFormat(final int minimumFractionDigits,
			final int maximumFractionDigits, final char decimalSeparator)
	{
		DecimalFormat numFmt = new DecimalFormat();
		numFmt.setMinimumFractionDigits(minimumFractionDigits);
		numFmt.setMaximumFractionDigits(maximumFractionDigits);

		// Only the decimal separator is forced. Other symbols, such as grouping, come from the
		// default locale at the time this runs.
		DecimalFormatSymbols decSep = new DecimalFormatSymbols();
		decSep.setDecimalSeparator(decimalSeparator);

		numFmt.setDecimalFormatSymbols(decSep);
		return numFmt;
	}
	
	/**
	 * Returns a formatted Number value with zero decimal digits.
	 *
	 * @param n a <code>Number</code> value
	 * @return a <code>String</code>value
	 */
	public static String get0DecimalValue(Number n)
	{
		DecimalFormat fmt = NumberFormatUtil.zeroDecimalFmt;
		synchronized (fmt)
		{
			return fmt.format(n);
		}
	}
	
	/**
	 * Returns a formatted Number value with two decimal digits.
	 *
	 * @param n a <code>Number</code> value
	 * @return a <code>String</code>value
	 */
	public static String get2DecimalValue(Number n)
	{
		DecimalFormat fmt = NumberFormatUtil.twoDecimalFmt;
		synchronized (fmt)
		{
			return fmt.format(n);
		}
	}
	
	
	/**
	 * Returns a formatted double value with zero decimal digits.
	 *
	 * @param n a <code>double</code> value
	 * @return a <code>String</code>value
	 */
	public static String get0DecimalValue(double n)
	{
		DecimalFormat fmt = NumberFormatUtil.zeroDecimalFmt;
		synchronized (fmt)
		{
			return fmt.format(n);
		}
	}
	
	/**
	 * Returns a formatted double value with two decimal digits.
	 *
	 * @param n a <code>double</code> value
	 * @return a <code>String</code>value
	 */
	public static String get2DecimalValue(double n)
	{
		DecimalFormat fmt = NumberFormatUtil.twoDecimalFmt;
		synchronized (fmt)
		{
			return fmt.format(n);
		}
	}

	
}
