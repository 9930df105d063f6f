package com.dalrolia.common.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This util class a collection of method to transform String array, String[][] array, List of String, List<List<String>> and Map objects,
 * in a csv string format, so that these object can be transmitted to and from the HLS server by numerous RemoteProxy methods.  
 *
 */
public class CsvUtil
{
	/**
	 * Fields are length-prefixed rather than escaped, so values may contain the separator itself.
	 */
	public static final char CSV_SEPARATOR = '|'; // no fancy csv with escape in our case, server RPC mechanism takes care of the escaping. 
	public static final String CSV_EMPTY_FIELD = "|0|"; // token of len ZERO 
	private static final char MAP_PROP_VALUE_SEP = '=';
		
	
	// ---- Basic primitive to add the trailing token size

	public static void appendCsvElement(StringBuffer csvBuff, String value) 
	{
		// Each value is written as |length|value, e.g. "ab" as |2|ab. Null is written like the
		// empty string, so it decodes back as "".
		if (value == null)
		{
			csvBuff.append(CSV_EMPTY_FIELD);
		}
		else
		{	
			csvBuff.append(CSV_SEPARATOR);
			csvBuff.append(value.length());
			csvBuff.append(CSV_SEPARATOR);
			csvBuff.append(value);
		}
	}

	// -------- String Array ---------

	public static String stringArrayToCsv(String[] values) 
	{
		return stringArrayToCsv(values, Integer.MAX_VALUE); // no maxLineSize
	}
	/**
	 * {"ab", null} gives |2|ab|0|| with one closing separator. An empty array gives "", which
	 * decodes to an empty array.
	 */
	public static String stringArrayToCsv(String[] values, int maxLineSize)
	{
		if (values == null)
			throw new java.lang.NullPointerException("Invalid null values");

		if (values.length == 0)
			return "";

		// A negative limit means none. A limit of 0 gives "" for any non-empty input.
		if (maxLineSize < 0)
			maxLineSize = Integer.MAX_VALUE; // no maxLineSize

		StringBuffer csvBuff = new StringBuffer(values.length * 16);
		int bLength = 0;
		int bbLength = 0;
		for (int i = 0; i < values.length; i++) 
		{
			appendCsvElement(csvBuff, values[i]);
			if (i == values.length - 1)
				csvBuff.append(CSV_SEPARATOR); // we add the final one separator
			// Past the limit, whole trailing elements are dropped, never part of one, so the
			// result still parses. bLength is the length before the current element and bbLength
			// the length before the previous one, which leaves room for the closing separator.
			// With limit 8 and {"ab", "cd"}, the full 11 chars shrink to |2|ab| (6).
			if (csvBuff.length() > maxLineSize)
			{
				if ((bLength + 1) <= maxLineSize)
				{
					String s = csvBuff.substring(0, bLength);
					return (s.equals("")) ? "" : (csvBuff.substring(0, bLength) + CSV_SEPARATOR);
				} else
				{
					String s = csvBuff.substring(0, bbLength);
					return (s.equals("")) ? "" : (csvBuff.substring(0, bbLength) + CSV_SEPARATOR);
				}
			}
			bbLength = bLength;
			bLength = csvBuff.length();
		}
		return csvBuff.toString();
	}

	/**
	 * @return string[0] if csv is empty
	 * @throws NullPointerException
	 *             if csv string is null
	 */
	public static String[] csvToStringArray(String csv) 
	{
		int index;

		if (csv == null)
			throw new NullPointerException("Invalid null csv string");

		if (csv.length() == 0)
			return new String[0];

		char[] csvBytes = csv.toCharArray();
		// The first char is taken as the separator, so any leading char is accepted in its place.
		char separator = csvBytes[0];

		ArrayList<String> list = new ArrayList<String>();
		StringBuffer buff = new StringBuffer(100);

		// there must be 2 separator and a token len (could be 0)
		for (index = 0; index < csvBytes.length;) // incremented in the while loop 
		{
			char c = csvBytes[index];
			index++;

			// separator case
			if (c != separator) // don't for get the first separator
				throw new IllegalArgumentException("Invalid csv format :" + csv);
			
			if (index == csvBytes.length) // final separator case
			{	
				break;
			}			
			
			// A doubled separator at the very end stops parsing without adding a token: "||" gives
			// no elements and "|2|ab||" gives {"ab"}.
			if ( (index == csvBytes.length - 1) && (csvBytes[index] == separator) )
			{
				// special value case : only one separator.
				// we usually consider that it's empty... but Map files can contain
				// a separator, which may end as an empty Map Key = will create
				// error
				index++; // to pass beyond the last separator
				break;
			}
			
			// token size building
			buff.setLength(0);
			while (index < csvBytes.length)
			{  
				c = csvBytes[index];
				index++;
				if (c != separator) // don't forget middle separator
				{
					if (c < '0' || c > '9')
						throw new IllegalArgumentException("Invalid token len digit (" + c + ") :" + csv);
					buff.append(c);
				} else
				{
					break;
				}
			}

			// -- read the token value according to the token size
			if (buff.length() == 0) // we shall have a len digit
				throw new IllegalArgumentException("Invalid csv format :" + csv);
			// A digit string beyond int range throws NumberFormatException, which is an
			// IllegalArgumentException.
			int tokenLen = Integer.parseInt(buff.toString());
			
			// Checked before copying, so a short input fails here instead of reading past the end.
			if ((index + tokenLen) > csvBytes.length)
			{
				throw new IllegalArgumentException("Token len too big (" + tokenLen + ") :" + csv);
			}
			buff.setLength(0);			
			for (int i = 0; i < tokenLen; i++)
			{
				c = csvBytes[index + i];
				buff.append(c);
			}
			index += tokenLen;
			list.add(buff.toString());

		}

		if (index < csvBytes.length) // abnormal end of analysis.
			throw new IllegalArgumentException("Abnormal end of parsing :" + csv);

		return list.toArray(new String[list.size()]);
	}
	
	
	
	
	// -------- String Table ---------

	public static String stringTableToCsv(String[][] values) 
	{
		// we simply used a bi-level list construction

		if (values == null)
			throw new NullPointerException("Invalid null values");

		String[] array = new String[values.length];
		for (int i = 0; i < values.length; i++)
		{
			// Each row is encoded, then the row strings are encoded again as the outer list. An
			// empty row becomes "" and decodes back as an empty array.
			array[i] = stringArrayToCsv(values[i]);
		}

		return stringArrayToCsv(array);
	}

	/**
	 * @return String[0][] if csv is empty
	 * @throws NullPointerException
	 *             if csv string is null
	 */
	public static String[][] csvToStringTable(String csv)
	{

		String[] array = csvToStringArray(csv);
		String[][] values = new String[array.length][];
		for (int i = 0; i < array.length; i++)
		{
			values[i] = csvToStringArray(array[i]);
		}

		return values;
	}

	
	// -------- List<String> --------

	public static String stringListToCsv(List<String> values) 
	{
		// we simply use an Array construction

		if (values == null)
			throw new NullPointerException("Invalid null values");

		String[] array = new String[values.size()];
		for (int i = 0; i < values.size(); i++)
		{
			String val = values.get(i);
			array[i] = val;
		}

		return stringArrayToCsv(array);
	}

	/**
	 * @return ArrayList<String> if csv is empty
	 * @throws NullPointerException
	 *             if csv string is null
	 */
	public static List<String> csvToStringList(String csv) 
	{
		String array[] = csvToStringArray(csv);
		
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; i < array.length; i++)
		{
			values.add(array[i]);
		}

		return values;
	}

	
	// -------- List<String[]> --------
	
	public static String stringArrayListToCsv(String csvLine1, String csvLine2, List<String[]> values)
	{

		if (values == null)
			throw new NullPointerException("Invalid null values");

		int lineCount = values.size();
		// Header lines go in before the data rows as they are, so they must already be in row csv
		// form, or "", since the decoder parses each row. Null headers are skipped, not written as
		// empty rows.
		if (csvLine1 != null)
			lineCount++;
		if (csvLine2 != null)
			lineCount++;
		String[] array = new String[lineCount];
		int lineIndex = 0;
		if (csvLine1 != null)
		{
			array[lineIndex] = csvLine1;
			lineIndex++;
		}
		if (csvLine2 != null)
		{
			array[lineIndex] = csvLine2;
			lineIndex++;
		}

		for (int i = 0; i < values.size(); i++)
		{
			String[] val = values.get(i);
			array[lineIndex] = stringArrayToCsv(val);
			lineIndex++;
		}

		return stringArrayToCsv(array);
	}

	public static String stringArrayListToCsv(List<String[]> values)
	{
		return stringArrayListToCsv(null, null, values);
	}

	public static String stringArrayListToCsv(String csvLine1, List<String[]> values)
	{
		return stringArrayListToCsv(csvLine1, null, values);
	}

	/**
	 * @return List<String[]> if csv is empty
	 * @throws NullPointerException
	 *             if csv string is null
	 */
	public static List<String[]> csvToStringArrayList(String csv)
	{
		String[] array = csvToStringArray(csv);
		ArrayList<String[]> values = new ArrayList<String[]>();
		for (int i = 0; i < array.length; i++)
		{
			String[] valArray = csvToStringArray(array[i]);
			values.add(valArray);
		}

		return values;
	}

	
	// -------- List<List<String>> --------

	public static String listListToCsv(List<List<String>> values) 
	{
		// we use 2 "bi-level" - like logic

		if (values == null)
			throw new NullPointerException("Invalid null values");

		String[] array = new String[values.size()];
		for (int i = 0; i < values.size(); i++)
		{
			List<String> list = values.get(i);
			String[] valArray = list.toArray(new String[list.size()]);
			array[i] = stringArrayToCsv(valArray);
		}

		return stringArrayToCsv(array);
	}

	/**
	 * @return ArrayList<List<String>> if csv is empty
	 * @throws NullPointerException
	 *             if csv string is null
	 */
	public static List<List<String>> csvToListList(String csv) 
	{
		String array[] = csvToStringArray(csv);
		ArrayList<List<String>> values = new ArrayList<List<String>>();
		for (int i = 0; i < array.length; i++)
		{
			String[] valArray = csvToStringArray(array[i]);
			List<String> list = ArrayUtil.toStringList(valArray);
			values.add(list);
		}

		return values;
	}
	
	// -------- Map --------

	/**
	 * @throws IllegalArgumentException
	 *             if map keys contains the MAP_PROP_VALUE_SEP char (=) char
	 */

	public static String mapToCsv(Map<?, ?> values) 
	{
		return mapToCsv(values, -1); //no maxlineLen restrainst
	}
	
	public static String mapToCsv(Map<?, ?> values, int maxLineSize)
	{
		if (values == null)
			throw new NullPointerException("Invalid null values");

		Set<?> keys = values.keySet();
		Iterator<?> iter = keys.iterator();

		String[] array = new String[keys.size()];
		StringBuffer buff = new StringBuffer(100);
		
		// Every key gets a slot. Entries with a null key or value, or a value longer than a
		// positive maxLineSize, stay "" and csvToMap skips them.
		for (int i = -1; iter.hasNext();) // no increment 
		{
			i++;
			array[i] = ""; // by default csv empty set
			Object key = iter.next();
			if (key == null)
				continue;
			Object value = values.get(key);
			if (value == null)
				continue;
			String keySt = getStringValue(key);
			String valueSt = getStringValue(value);
			if ((maxLineSize > 0)  && (valueSt.length() > maxLineSize))
				continue;
			
			// Keys may not contain '=' because csvToMap splits at the first one; values may. Key
			// "a" with value "b=c" encodes as a=b=c and decodes back.
			if (keySt.indexOf(MAP_PROP_VALUE_SEP) != -1)
			    throw new IllegalArgumentException("Map keys can't contain the char (" + MAP_PROP_VALUE_SEP + ") :" + keySt);
			buff.setLength(0);
			buff.append(getStringValue(key));
			buff.append(MAP_PROP_VALUE_SEP);
			buff.append(getStringValue(value));
			array[i] = buff.toString();
		}
		// A positive maxLineSize also caps the whole output, dropping trailing entries that do not
		// fit.
		return stringArrayToCsv(array, maxLineSize);
	}

	/**
	 * @return HashMap<String,String> if csv is empty
	 * @throws NullPointerException
	 *             if csv string is null
	 */

	public static Map<String,String> csvToMap(String csv)
	{
		if (csv == null)
			throw new NullPointerException("Invalid null csv string");

		String[] array = csvToStringArray(csv);
		// Keeps csv order; if two entries share a key, the later one wins.
		Map<String,String> values = new LinkedHashMap<String,String>();
		
		for (int i = 0; i < array.length; i++)
		{
			String nameVal = array[i];
			if (nameVal.length() == 0)
				continue;
			int index = nameVal.indexOf(MAP_PROP_VALUE_SEP);
			if (index == -1)
				throw new IllegalArgumentException("Invalid csv String format (" + csv + "): must be a map form");
			String key = nameVal.substring(0, index);
			String val = nameVal.substring(index + 1);
			values.put(key, val);
		}
		return values;
	}
	
	
	// -------- PRIVATE METHODS ---------
	
	private static String getStringValue(Object value)
	{
		// Non-string keys and values go through StringRepresentableUtil, so csvToMap returns them
		// as strings.
		if (value instanceof String)
			return (String)value;
		else
			return StringRepresentableUtil.getStringRepresentation(value);
		
	}

	
	
	
}
