package com.dalrolia.common.core.util.log;

import com.dalrolia.common.core.util.StringUtil;

/**
 * Lays a value out in a field as log4j does: the pattern is "[-]min[.max]". The value is padded
 * with spaces to min characters, on the left unless the pattern starts with '-'; a value longer
 * than max loses its first characters, as log4j cuts it. A null pattern leaves the value as is.
 */
public class JustificationPatternAnalyser {

	private static JustificationPatternAnalyser instance = new JustificationPatternAnalyser();

	private JustificationPatternAnalyser() {
	}

	public static JustificationPatternAnalyser getInstance() {
		return instance;
	}

	/**
	 * @param pattern the text inside %{...}, e.g. "-10.20", "5" or ".8"; null for no layout
	 * @param value the value to lay out, null counts as ""
	 * @return the laid out value
	 * @throws IllegalArgumentException if min or max is not a number
	 */
	public String format(String pattern, String value) {
		value = StringUtil.noNull(value);
		if (pattern == null) {
			return value;
		}
		boolean leftJustify = pattern.startsWith("-");
		String sizes = leftJustify ? pattern.substring(1) : pattern;
		int dot = sizes.indexOf('.');
		String minText = (dot == -1) ? sizes : sizes.substring(0, dot);
		int min = (minText.length() == 0) ? 0 : Integer.parseInt(minText);
		int max = (dot == -1) ? Integer.MAX_VALUE : Integer.parseInt(sizes.substring(dot + 1));

		if (value.length() > max) {
			return value.substring(value.length() - max);
		}
		return leftJustify ? StringUtil.padRight(value, min, ' ') : StringUtil.pad(value, min, ' ');
	}
}
