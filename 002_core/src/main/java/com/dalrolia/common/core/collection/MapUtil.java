package com.dalrolia.common.core.collection;

import java.util.Map;

/**
 * Typed reads of a Map's values, with a default for a missing value.
 */
public class MapUtil
{
	/**
	 * @param emptyAsDefault when true, an empty (or blank) value also gives the default
	 */
	public static String getString(Map map, Object key, String defaultValue, boolean emptyAsDefault)
	{
		Object value = (map == null) ? null : map.get(key);
		if (value == null)
			return defaultValue;
		String text = value.toString();
		if (emptyAsDefault && text.trim().length() == 0)
			return defaultValue;
		return text;
	}

	/**
	 * The value as an int; a missing or non-numeric value gives the default.
	 */
	public static int getInt(Map map, Object key, int defaultValue)
	{
		String text = getString(map, key, null, true);
		if (text == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
