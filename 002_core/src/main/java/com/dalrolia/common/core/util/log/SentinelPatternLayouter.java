/*
 * Log4j layout that turns each logging event into one line of columns driven by a conversion
 * pattern. Setting the pattern parses it once into an ordered list of segments: literal text, the
 * event time as a date, or the message either whole or as one field read as CSV. Both format and
 * getHeader walk that list in the same order, so header names line up with the data below them.
 * Until a pattern is set the list is empty and format yields only the newline.
 */
package com.dalrolia.common.core.util.log;

import com.dalrolia.common.core.util.CsvUtil;
import com.dalrolia.common.core.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class SentinelPatternLayouter extends Layout {

	/**
	 * Used for a %d segment that has no {...} date format after it; it formats to 19 characters.
	 */
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss";
	public static final int RAW_STRING = 0;
	public static final int JUSTIFICATION_PATTERN = 1;
	public static final int DATE_PATTERN = 2;
	public static final int DATA_TYPE_DATE = 0;
	public static final int DATA_TYPE_COLUMN = 1;
	public static final int DATA_TYPE_RAWSTRING = 2;
	public static final char PATTERN_START_MARKER = '%';

	private String conversionPattern = null;
	private String title = "";

	/**
	 * Rebuilt from scratch by each setConversionPattern call and read by getHeader and format.
	 */
	private List<PatternData> patternedDataToWrite = new ArrayList<PatternData>();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Parsing happens here, not in activateOptions, so a malformed pattern throws
	 * IllegalArgumentException from this setter.
	 */
	public void setConversionPattern(String conversionPattern) {
		this.conversionPattern = StringUtil.noNull(conversionPattern);
		buildPatternedDataToWrite();
	}

	public String getConversionPattern() {
		return conversionPattern;
	}

	/**
	 * Header is the title followed by two newlines when it is non-empty, then one entry per
	 * segment and a final newline.
	 */
	public String getHeader() {
		String header = StringUtil.noNull(getTitle());
		Iterator<PatternData> it = patternedDataToWrite.iterator();
		PatternData patternData;
		String strDate;
		Date now;
		JustificationPatternAnalyser justif = JustificationPatternAnalyser
				.getInstance();
		SimpleDateFormat dateFormat;
		String pattern;

		if (header.length() > 0) {
			header = header + "\n" + "\n";
		}
		String columnName;
		while (it.hasNext()) {
			patternData = it.next();
			columnName = StringUtil.noNull(patternData.getHeaderColumnName());
			if (patternData.getDataType() == DATA_TYPE_DATE) {
				now = new Date();
				dateFormat = patternData.getDateFormat();
				strDate = dateFormat.format(now);
				// A date column has no justification of its own in the header, so one is built
				// from a sample date's length: the default format gives 19 characters and the
				// pattern "-19.19".
				pattern = "-" + strDate.length() + "." + strDate.length();
				header += justif.format(pattern, columnName);
			} else if (patternData.getDataType() == DATA_TYPE_RAWSTRING) {
				// Literal text is written as a blank filler sized to the raw string's length so
				// later columns stay aligned.
				header += StringUtil.adjustStringToSize("", patternData
						.getRawString().length());
			} else {
				// Column segments reuse their data justification for the header name, so the name
				// and the values share one width.
				header += justif.format(patternData
						.getJustificationPattern(), patternData
						.getHeaderColumnName());
			}
		}
		header += "\n";
		return header;
	}

	public void activateOptions() {
	}

	/**
	 * Returning true tells log4j this layout does not render throwables, so the appender prints
	 * stack traces itself.
	 */
	public boolean ignoresThrowable() {
		return true;
	}

	public String format(LoggingEvent evt) {
		return format(evt, true);
	}

	public String format(LoggingEvent evt, boolean addCR) {
		String log = "";
		Iterator<PatternData> it = patternedDataToWrite.iterator();
		PatternData patternData;
		String data;
		SimpleDateFormat dateFormat;
		Date date;
		String strDate;
		JustificationPatternAnalyser justif = JustificationPatternAnalyser
				.getInstance();
		List<String> items = null;
		// The message is read as a String; if CSV parsing throws, items stays null and every
		// column from 1 up renders as an empty string.
		try {
			items = CsvUtil.csvToStringList((String) evt.getMessage());
		} catch (IllegalArgumentException ex) {
		}
		while (it.hasNext()) {
			patternData = it.next();
			if (patternData.getDataType() == DATA_TYPE_DATE) {
				dateFormat = patternData.getDateFormat();
				date = new Date(evt.timeStamp);
				strDate = dateFormat.format(date);
				log = log
						+ justif.format(patternData
								.getJustificationPattern(), strDate);
			} else if (patternData.getDataType() == DATA_TYPE_RAWSTRING) {
				log += patternData.getRawString();
			} else if (patternData.getDataType() == DATA_TYPE_COLUMN) {
				// Index 0 takes the whole message; N from 1 takes the Nth CSV field, counted from
				// 1. If the message splits into "a" and "b", %2 gives "b" and %3 gives an empty
				// string.
				switch (patternData.getColumnIndex()) {
				case 0:
					data = (String) evt.getMessage();
					break;
				default:
					data = ((items != null) && (patternData.getColumnIndex() <= items.size()))
							? items.get(patternData.getColumnIndex() - 1) : "";
					break;
				}
				log = log
						+ justif.format(patternData
								.getJustificationPattern(), data);
			}
		}
		// The single-argument format always adds the newline.
		if (addCR) {
			log += "\n";
		}
		return log;
	}

	/**
	 * Scans the pattern left to right; each pass adds one segment. A conversion reads as
	 * %{justification}conversion{dateFormat}[headerName], where only the conversion is required
	 * and {dateFormat} is allowed only after d.
	 */
	private void buildPatternedDataToWrite() {
		int i = 0;
		int patternLength = getConversionPattern().length();
		PatternData patternData = null;
		int startMarkerIndex = i;
		int endMarkerIndex = -1;

		patternedDataToWrite.clear();

		while (i < patternLength) {
			endMarkerIndex = -1;
			patternData = new PatternData();
			startMarkerIndex = getConversionPattern().indexOf(
					PATTERN_START_MARKER, i);
			// Text before the next '%', or up to the end when none is left, becomes a literal
			// segment; when '%' sits exactly at i, endMarkerIndex stays -1 and the conversion
			// branch runs.
			if (startMarkerIndex > i) {
				endMarkerIndex = startMarkerIndex;
			} else if (startMarkerIndex == -1) {
				endMarkerIndex = patternLength;
			}
			if (endMarkerIndex != -1) {
				patternData.setDataType(DATA_TYPE_RAWSTRING);
				patternData.setRawString(getConversionPattern().substring(i,
						endMarkerIndex));
				patternedDataToWrite.add(patternData);
				i = endMarkerIndex;
			} else {
				i++;
				// A '{' right after '%' holds the justification; for example "%{-10.10}3[Name]"
				// yields justification "-10.10", column 3 and header "Name".
				if ((i >= patternLength) || (getConversionPattern().charAt(i) != '{')) {
					patternData.setJustificationPattern(null);
				} else {
					int endMarker = getConversionPattern().indexOf('}', i);
					if (endMarker == -1) {
						String msg = "Conversion pattern "
								+ getConversionPattern();
						msg += " is invalid : starting '{' has no matching '}'";
						throw new IllegalArgumentException(msg);
					} else {
						patternData.setJustificationPattern(getConversionPattern()
								.substring(i + 1, endMarker));
						i = endMarker + 1;
					}
				}
				// A space stands in for the end of the pattern, so a trailing '%' reaches the
				// unknown-character error below, as does "%%".
				char conversionChar = (i < patternLength) ? getConversionPattern().charAt(i) : ' ';
				if (conversionChar == 'd') {
					patternData.setDataType(DATA_TYPE_DATE);
					i++;
				} else if ((conversionChar >= '0') && (conversionChar <= '9')) {
					i++;
					char conversionChar2 = (i < patternLength) ? getConversionPattern().charAt(i) : ' ';
					// At most two digits are read: "%123" gives column 12, followed by a literal
					// "3".
					if ((conversionChar2 >= '0') && (conversionChar2 <= '9')) {
						// 2 digits number that is column index.
						patternData.setDataType(DATA_TYPE_COLUMN);
						char t[] = new char[2];
						t[0] = conversionChar;
						t[1] = conversionChar2;
						patternData.setColumnIndex(Integer.parseInt(new String(
								t)));
						i++;
					} else {
						// 1 digit number that is column index.
						patternData.setDataType(DATA_TYPE_COLUMN);
						char t[] = new char[1];
						t[0] = conversionChar;
						patternData.setColumnIndex(Integer.parseInt(new String(
								t)));
					}
				} else {
					String msg = "Conversion pattern "
							+ getConversionPattern();
					msg += " is invalid : conversion character '"
							+ conversionChar + "' is unknown";
					throw new IllegalArgumentException(msg);
				}

				// A '{' after the conversion sets the date format, for example "%d{HH:mm}"; after
				// a column index it is rejected.
				if ((i < patternLength) && (getConversionPattern().charAt(i) == '{')) {
					if (patternData.getDataType() != DATA_TYPE_DATE) {
						String msg = "Conversion pattern "
								+ getConversionPattern();
						msg += " is invalid : format ({}) after a conversion char is valid only for the %d conversion character";
						throw new IllegalArgumentException(msg);
					} else {
						int endMarker = getConversionPattern().indexOf('}', i);
						if (endMarker == -1) {
							String msg = "Conversion pattern "
									+ getConversionPattern();
							msg += " is invalid : starting '{' has no matching '}'";
							throw new IllegalArgumentException(msg);
						} else {
							patternData.setDatePattern(getConversionPattern()
									.substring(i + 1, endMarker));
							i = endMarker + 1;
						}
					}
				} else {
					if (patternData.getDataType() == DATA_TYPE_DATE) {
						patternData.setDatePattern(DEFAULT_DATE_FORMAT);
					}
				}

				// Optional [name] sets the header column name; without it getHeader prints an
				// empty name for that segment.
				if ((i < patternLength) && (getConversionPattern().charAt(i) == '[')) {
					int endMarker = getConversionPattern().indexOf(']', i);
					if (endMarker == -1) {
						String msg = "Conversion pattern "
								+ getConversionPattern();
						msg += " is invalid : starting '[' has no matching ']'";
						throw new IllegalArgumentException(msg);
					} else {
						patternData.setHeaderColumnName(getConversionPattern()
								.substring(i + 1, endMarker));
						i = endMarker + 1;
					}
				}
				
				patternedDataToWrite.add(patternData);
				
			}
		} // end while
	}

	/**
	 * One parsed segment; dataType decides which of the other fields format and getHeader read.
	 */
	private class PatternData {
		private String rawString = null;
		private String justificationPattern = null;
		private String headerColumnName = null;
		private SimpleDateFormat dateFormat = null;
		private int dataType = DATA_TYPE_RAWSTRING;
		/**
		 * Stays -1 for date and literal segments; column segments hold 0 to 99.
		 */
		private int columnIndex = -1;
		private boolean hasDateFormat = false;
		private boolean hasJustificationPattern = false;

		public void setDataType(int dataType) {
			this.dataType = dataType;
		}

		public int getDataType() {
			return dataType;
		}

		public void setColumnIndex(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		public int getColumnIndex() {
			return columnIndex;
		}

		public void setHeaderColumnName(String headerColumnName) {
			this.headerColumnName = headerColumnName;
		}

		public String getHeaderColumnName() {
			return StringUtil.noNull(headerColumnName);
		}

		public boolean hasDateFormat() {
			return hasDateFormat;
		}

		/**
		 * The date format is built once at parse time and then reused for every event.
		 */
		public void setDatePattern(String datePattern) {
			dateFormat = new SimpleDateFormat(datePattern);
			hasDateFormat = true;
		}

		public SimpleDateFormat getDateFormat() {
			return dateFormat;
		}

		public boolean hasJustificationPattern() {
			return hasJustificationPattern;
		}

		/**
		 * Marks the pattern as present even when it is set to null, as happens for conversions
		 * with no {...}.
		 */
		public void setJustificationPattern(String justificationPattern) {
			this.justificationPattern = justificationPattern;
			hasJustificationPattern = true;
		}

		public String getJustificationPattern() {
			return justificationPattern;
		}

		public void setRawString(String rawString) {
			this.rawString = rawString;
		}

		public String getRawString() {
			return rawString;
		}
	}

}
