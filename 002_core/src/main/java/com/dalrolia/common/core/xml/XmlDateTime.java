package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.util.log.LogUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * Class to manage Date/Time string compliant with xml standard.
 * 
 * Only following xsType format are supported :
 * --------------------------------------------
 * 
 * - xs:datetime : Date and time :
 *     Supported input String Format : yyyy-MM-ddTHH:mm:ss, optional .msec, then the timezone
 *     (Z, +hh:mm or -hh:mm; UTC when missing)
 *     ex : 2000-01-01T12:00:00+01:00
 *     ex : 2000-01-01T12:00:00-05:00
 *     ex : 2000-01-01T11:00:00Z
 *     
 * - xs:date : Calendar date :
 *     Supported input String Format : yyyy-MM-dd, optional timezone
 *     ex : 2000-02-02
 * 
 * - xs:gyear : Year :
 *     ex : 2000
 *     
 * - xs:gyearmonth : Year and month :
 *     ex : 2010-11
 *     
 * - xs:gmonth : Month of the year :
 *     ex : 1
 *   
 * - xs:gmonthday : Month and day :
 *     ex : 01-21
 *      
 * - xs:gday : Day : between 1 and 31 :
 *     ex : 12
 *      
 * - xs:gtime : Time (hh:mm:ss) :
 *     ex : 12:30:00
 * </pre>
 * 
 * Internal implementation is using {@link XmlDateTime#fields Object array}; the
 * {@link XmlDateTime#typeNumber type number} is the index of the current type into
 * {@link XmlDateTime#xmlDateTypes XmlDateTimeType array}. The {@link XmlDateTime#fields} array
 * is null until a value has been set.
 */
public class XmlDateTime implements Serializable {

	private static final long serialVersionUID = -6973599166466297362L;

	private static final Log log = LogFactory.getLog(XmlDateTime.class);

	// Private constants
	private static final String TIMEZONE_FMT      = "{6}"; // Timezone format used in xmlDateType[][3]
	/**
	 * Offsets 0 to 5 match the MessageFormat argument indexes {0} to {5} in column 2 of
	 * xmlDateTypes, so parse results land in these slots and format reads them back from the same
	 * slots.
	 */
	private static final int    YEAR_OFFSET       = 0; // Index in Object[]
	private static final int    MONTH_OFFSET      = 1; // Index in Object[]
	private static final int    DAY_OFFSET        = 2; // Index in Object[]
	private static final int    HOUR_OFFSET       = 3; // Index in Object[]
	private static final int    MINUTE_OFFSET     = 4; // Index in Object[]
	private static final int    SECOND_OFFSET     = 5; // Index in Object[]
	/**
	 * Slot 6 holds the raw text captured by TIMEZONE_FMT "{6}". Slots 7 to 9 are derived from it
	 * by parseTimeZone, or written directly by fromCalendar.
	 */
	private static final int    TIMEZONE_OFFSET   = 6; // Index in Object[] of the raw timezone string
	private static final int    TIMEZONE_TYPE_OFFSET   = 7;
	private static final int    TIMEZONE_HOUR_OFFSET   = 8;
	private static final int    TIMEZONE_MINUTE_OFFSET = 9;
	/**
	 * This is also the bound of the copy loop in parseDateTime. That loop guards against a parse
	 * result shorter than this, leaving the trailing slots null.
	 */
	private static final int    INTERNAL_TYPES_NUMBER   = 10; // Length of Object[]
	private static final char   UTC_TIMEZONE      = 'Z'; // Timezone type stored into Object[7]
	private static final char   NEGATIVE_TIMEZONE = '-';
	private static final char   POSITIVE_TIMEZONE = '+';
	
	// Constants for ALL XML types managed
	private static final char   YEAR_CHAR         = 'y'; // field code
	private static final char   MONTH_CHAR        = 'M'; // field code
	private static final char   DAY_CHAR          = 'd'; // field code
	private static final char   HOUR_CHAR         = 'H'; // field code
	private static final char   MINUTE_CHAR       = 'm'; // field code
	private static final char   SECOND_CHAR       = 's'; // field code
	

	/**
	 * Array indicating all the xmlDate Types used to parse or specify XML date.
	 * 
	 * The first index indicates the xmlDateTypeNumber managed by that class
	 * The second index selects :
	 * - The first element indicates the xmlDate Type string
	 * - The second element indicates the list of fields to be extracted as Number
	 * - The third element indicates the date format of String
	 * - The fourth element indicates the date format of TimeZone
	 */
	private static final String[][] xmlDateTypes = {
		{ "xs:datetime", "yMdHms",  "{0,number,0000}-{1,number,00}-{2,number,00}T{3,number,00}:{4,number,00}:{5,number,00}", TIMEZONE_FMT },
		{ "xs:date",     "yMd",                                     "{0,number,0000}-{1,number,00}-{2,number,00}", TIMEZONE_FMT },
		{ "xs:gyearmonth", "yM",                                  "{0,number,0000}-{1,number,00}",            "" },
		{ "xs:gyear",    "y",                                                         "{0,number,0000}",                          "" },
		{ "xs:gmonthday", "Md",                                            "{1,number,00}-{2,number,00}",               "" },
		{ "xs:gmonth",   "M",                                                        "{1,number,0}",                             "" },
		{ "xs:gday",     "d",                                                          "{2,number,0}",                             "" },
		{ "xs:gtime",    "Hms",     "{3,number,00}:{4,number,00}:{5,number,00}",                               "" }
	};

	/**
	 * This is replaced as a whole by fromCalendar and parseDateTime; a failed parse sets it back
	 * to null.
	 */
	private Object[] fields = null; // Array of Object to store all pieces of Date
	/**
	 * -1 means no value; toXmlString then returns null.
	 */
	private int      typeNumber = -1;
	
	/**
	 * This only affects toXmlString and toCalendar. nbMilliSecond is filled by parsing and by
	 * fromCalendar whatever this flag is.
	 */
	private boolean  enableMillsecond = false;
	private long     nbMilliSecond = 0;

	/** Default constructor */
	public XmlDateTime() {
		super();
	}

	/** Constructor parsing an xml date/time string */
	public XmlDateTime(String xmlDateTimeType, String xmlString) throws XmlDateTimeException {
		this(xmlDateTimeType, xmlString, false);
	}

	/** Constructor parsing an xml date/time string */
	public XmlDateTime(String xmlDateTimeType, String xmlString, boolean enableMillsecond) throws XmlDateTimeException {
		this();
		this.enableMillsecond = enableMillsecond;
		fromXmlString(xmlDateTimeType, xmlString);
	}

	/** Constructor initialized from a calendar */
	public XmlDateTime(String xmlDateTimeType, Calendar cal) {
		this(xmlDateTimeType, cal, false);
	}

	/** Constructor initialized from a calendar */
	public XmlDateTime(String xmlDateTimeType, Calendar cal, boolean enableMillsecond) {
		this();
		this.enableMillsecond = enableMillsecond;
		fromCalendar(xmlDateTimeType, cal);
	}
	
	/**
	 * Set the xmlDateTime contents from input String.
	 * @param xmlDateTimeType : xml date type of the string
	 * @param xmlString : date and time string to be parsed
	 * @throws XmlDateTimeException Exception if parsing of date time string has failed
	 */
	public void fromXmlString(String xmlDateTimeType, String xmlString) throws XmlDateTimeException {
		XmlDateTime.parseDateTime(xmlDateTimeType, xmlString, this);
	}
	
	/**
	 * Return the XML String expressed in GMT
	 * @return the corresponding String in GMT
	 * @throws XmlDateTimeException 
	 */
	public String toGMTXmlString() throws XmlDateTimeException {
		// This needs a value: fields is read without a null check.
		if ( Character.valueOf(UTC_TIMEZONE).equals(this.fields[TIMEZONE_TYPE_OFFSET]) ) {
			return toXmlString();
		}
		// Offsets come from the local calendar built from this value. The object is then rewritten
		// from the shifted calendar, so this call changes this object's fields and milliseconds.
		// Example: an offset of 5400000 ms gives 5400 s, which is hour 1 and minute 30, and the
		// time is moved back 1h30. A zero local offset moves nothing, and the value is rewritten
		// as it stands in the local calendar.
		Calendar cal       = toLocalCalendar();
		int  msZoneOffset  = cal.get(Calendar.ZONE_OFFSET);
		int  msDSTOffset   = cal.get(Calendar.DST_OFFSET);
		long msOffset      = msDSTOffset + msZoneOffset;
		// A negative offset gives a negative hour and minute. For example, -5400 s gives -1 and
		// -30, and subtracting them moves the time forward.
		msOffset /= 1000;
		long hourOffset   = msOffset / 3600;
		long minuteOffset = ( msOffset - ( hourOffset * 3600 )) / 60;
		cal.add(Calendar.HOUR_OF_DAY,-((int) hourOffset));
		cal.add(Calendar.MINUTE,-((int) minuteOffset));
		// With both offsets zeroed, fromCalendar sees a zero offset and stores 'Z'.
		cal.set(Calendar.ZONE_OFFSET,0);
		cal.set(Calendar.DST_OFFSET,0);
		fromCalendar(xmlDateTypes[typeNumber][0],cal);
		return toXmlString();
		
	}
	
	/**
	 * Get the xmlDateTime representation of that object
	 * @return xmlDateTime string
	 */
	public String toXmlString() {
		// Output is the type text, then ".mmm" if milliseconds are enabled, then the timezone
		// char, then hh:mm unless it is 'Z'. Example: 2000-01-01T12:00:00 with millis 5 and +01:00
		// gives "2000-01-01T12:00:00.005+01:00".
		if ( typeNumber < 0 ) {
			return null;
		}
		String s = MessageFormat.format(XmlDateTime.xmlDateTypes[typeNumber][2], this.fields);
		if ( isEnableMillsecond() ) {
			Long l = new Long(getNbMilliSecond());
			Object[] obj = new Object[1];
			obj[0] = l;
			// The value is zero-padded to at least three digits: 7 prints as ".007".
			s = s.concat(MessageFormat.format(".{0,number,000}",obj));
		}
		// Slot 7 is always set by both fromCalendar and parseTimeZone, so every type gets a
		// timezone suffix; a parsed gyear "2000" prints as "2000Z".
		s = s.concat(this.fields[TIMEZONE_TYPE_OFFSET].toString());
		if ( ((Character) this.fields[TIMEZONE_TYPE_OFFSET]).charValue() == UTC_TIMEZONE ) {
			return s;
		}
		Object[] objs = new Object[2];
		objs[0] = this.fields[TIMEZONE_HOUR_OFFSET];
		objs[1] = this.fields[TIMEZONE_MINUTE_OFFSET];
		s = s.concat(MessageFormat.format("{0,number,00}:{1,number,00}",objs));
		return s;
	}

	/**
	 * An unknown type leaves fields null and typeNumber -1 before throwing
	 * IllegalArgumentException. Only the fields named by the type's codes are copied; the other
	 * slots stay null, and slot 6 is never set here.
	 */
	public void fromCalendar(String xmlDateTimeType, Calendar cal) {
		this.fields = null;
		this.typeNumber = getXmlDateType(xmlDateTimeType);
		if ( this.typeNumber < 0 ) {
			throw new IllegalArgumentException("Bad XmlTypeDate <"+xmlDateTimeType+">");
		}
		this.fields       = new Object[INTERNAL_TYPES_NUMBER];
		
		String fieldCodes = XmlDateTime.xmlDateTypes[typeNumber][1];

		if ( fieldCodes.indexOf(YEAR_CHAR) >= 0 ) {
			this.fields[YEAR_OFFSET]   = new Long(cal.get(Calendar.YEAR));
		}
		if ( fieldCodes.indexOf(MONTH_CHAR) >= 0 ) {
			// Calendar.MONTH is 0-based; slots always store the 1-based month.
			this.fields[MONTH_OFFSET]  = new Long(cal.get(Calendar.MONTH)+1);
		}
		if ( fieldCodes.indexOf(DAY_CHAR) >= 0 ) {
			this.fields[DAY_OFFSET]    = new Long(cal.get(Calendar.DAY_OF_MONTH));
		}
		if ( fieldCodes.indexOf(HOUR_CHAR) >= 0 ) {
			this.fields[HOUR_OFFSET]   = new Long(cal.get(Calendar.HOUR_OF_DAY));
		}
		if ( fieldCodes.indexOf(MINUTE_CHAR) >= 0 ) {
			this.fields[MINUTE_OFFSET] = new Long(cal.get(Calendar.MINUTE));
		}
		if ( fieldCodes.indexOf(SECOND_CHAR) >= 0 ) {
    		this.fields[SECOND_OFFSET] = new Long(cal.get(Calendar.SECOND));
		}
		
		// Milliseconds are copied whether or not they are enabled.
		this.setNbMilliSecond( cal.get(Calendar.MILLISECOND));
		
		long msZoneOffset = cal.get(Calendar.ZONE_OFFSET);
		long msDSTOffset  = cal.get(Calendar.DST_OFFSET);
		// A zero total offset stores 'Z' and leaves slots 8 and 9 null. Example: -05:30 is
		// -19800000 ms, stored as '-', hour 19800000/3600000 = 5 and minute (19800000 %
		// 3600000)/60000 = 30.
		long msOffset     = msDSTOffset + msZoneOffset;
		if ( msOffset == 0 ) {
            this.fields[TIMEZONE_TYPE_OFFSET] = new Character(UTC_TIMEZONE);
            return;
		}
		
		if ( msOffset < 0 ) {
		    msOffset = -msOffset;
            this.fields[TIMEZONE_TYPE_OFFSET] = new Character(NEGATIVE_TIMEZONE);
		} else {
            this.fields[TIMEZONE_TYPE_OFFSET] = new Character(POSITIVE_TIMEZONE);
		}
		long hourOffset   = msOffset / 3600000;
		long minuteOffset = ( msOffset % 3600000 )/60000;
        this.fields[TIMEZONE_HOUR_OFFSET]   = new Long(hourOffset);
        this.fields[TIMEZONE_MINUTE_OFFSET] = new Long(minuteOffset);
	}
	
	/**
	 * Convert the xmlDate/time value contained into that object to local calendar (i.e. GMT + local timezone)
	 * @return The calendar instance
	 * @throws XmlDateTimeException if types are not in expected format
	 */
	public Calendar toLocalCalendar() throws XmlDateTimeException {
		return toCalendar(false); // Never ignore TZ
	}
	
	/**
	 * Convert the xmlDate/time value contained into that object to local calendar, ignoring its timezone
	 * @return The calendar instance
	 * @throws XmlDateTimeException if types are not in expected format
	 */
	public Calendar toLocalCalendarIgnoringTZ() throws XmlDateTimeException {
		return toCalendar(true); // Ignore TZ : Use all fields following fields formatting rules
	}
	
	/**
	 * Convert the xmlDateTime value contained into that object to local calendar (i.e. GMT + local timezone)
	 * @param ignoreTZ : set it to true to ignore TZ
	 * @return The calendar instance
	 * @throws XmlDateTimeException if types are not in expected format
	 */
	private Calendar toCalendar(boolean ignoreTZ) throws XmlDateTimeException {
		// Only xs:datetime (0) and xs:date (1) carry a full year, month and day.
		if ( this.typeNumber < 0 || this.typeNumber > 1 ) {
			throw new XmlDateTimeException("Bad internal type format : Supported format are <"+XmlDateTime.xmlDateTypes[1][0]+"> and <"+
			        XmlDateTime.xmlDateTypes[0][0]+">"+this.toDebugString());
		}
		Long year  = null;
		Long month = null;
		Long day   = null;
        String fieldCodes = XmlDateTime.xmlDateTypes[this.typeNumber][1];
        
        // Check that mandatory fields are present
        if (      fieldCodes.indexOf(YEAR_CHAR)  >= 0
               && fieldCodes.indexOf(MONTH_CHAR) >= 0
               && fieldCodes.indexOf(DAY_CHAR)   >= 0 ) {
            year  = (Long) this.fields[YEAR_OFFSET];
            month = (Long) this.fields[MONTH_OFFSET];
            day   = (Long) this.fields[DAY_OFFSET];
        }

		// The codes of rows 0 and 1 always contain y, M and d, so this only fails when the slots
		// themselves are null.
		if ( year == null || month == null || day == null ) {
			throw new XmlDateTimeException("Bad internal data : year, month ,day should not be NULL"+this.toDebugString());
		}

		Long hour   = fieldCodes.indexOf(HOUR_CHAR)	 >= 0 ? (Long) this.fields[HOUR_OFFSET]	:new Long(0);
		Long minute = fieldCodes.indexOf(MINUTE_CHAR)>= 0 ? (Long) this.fields[MINUTE_OFFSET]:new Long(0);

		// A second set as a Double is truncated to whole seconds; parsing keeps the fraction in
		// nbMilliSecond.
		Long second = fieldCodes.indexOf(SECOND_CHAR)>= 0 ?
                          ( this.fields[SECOND_OFFSET] instanceof Double ?
                            new Long(((Double)this.fields[SECOND_OFFSET]).longValue()) : 
                              (Long) this.fields[SECOND_OFFSET] ) : new Long(0);
		// The fields are first read as wall time in the default zone.
		Calendar cal = Calendar.getInstance();
		cal.set(year.intValue(), month.intValue()-1, day.intValue(), hour.intValue(), minute.intValue(), second.intValue());
		// This clears the milliseconds left over from the current time by getInstance.
		cal.set(Calendar.MILLISECOND,0);
		
		if ( isEnableMillsecond() ) {
            cal.add( Calendar.MILLISECOND , (int) getNbMilliSecond() );
		}
		
		if ( ignoreTZ ) { // Return date and time without TZ management
			return cal;
		}
		// This is the offset of the stored value in ms. +02:00 gives 7200000 and -05:30 gives
		// -19800000; 'Z' leaves both slots null, so it is 0.
		long msXmlDateOffset = 0;
		int  offsetSign      = 1000; // Default positive
		
		if ( ((Character) this.fields[TIMEZONE_TYPE_OFFSET]).charValue() == NEGATIVE_TIMEZONE ) {
			offsetSign = -1000;
		}
		if ( this.fields[TIMEZONE_HOUR_OFFSET] != null ) {
		    msXmlDateOffset += offsetSign * 3600 * ((Long) this.fields[TIMEZONE_HOUR_OFFSET]).longValue();
		}
        if ( this.fields[TIMEZONE_MINUTE_OFFSET] != null ) {
            msXmlDateOffset += offsetSign * 60 * ((Long)this.fields[TIMEZONE_MINUTE_OFFSET]).longValue();
        }
            
        long msZoneOffset = cal.get(Calendar.ZONE_OFFSET);
        long msDSTOffset  = cal.get(Calendar.DST_OFFSET);
        long msOffset     = msDSTOffset + msZoneOffset;
        // The calendar is moved by the local offset minus the stored offset, so the instant is
        // kept. Example: local +01:00 and stored -05:00 give 6 h, so 12:00-05:00 becomes 18:00
        // local.
        long diffOffset   = msOffset - msXmlDateOffset;
        if ( diffOffset == 0 ) {
            return cal;
        }
        diffOffset /= 1000;
        long hourOffset   = diffOffset / 3600;
        long minuteOffset = ( diffOffset - ( hourOffset * 3600 )) / 60;
        cal.add(Calendar.HOUR_OF_DAY,(int) hourOffset);
        cal.add(Calendar.MINUTE,(int) minuteOffset);
        return cal;
	}

	/** 
	 * Getter for Day field
	 * @return the day as integer
	 * @throws NullPointerException If Day is NULL
	 */
	public int getDay() throws NullPointerException {
		return ((Long) this.fields[DAY_OFFSET]).intValue();
	}
	
	/** 
	 * Getter for Hour field
	 * @return the hour as integer
	 * @throws NullPointerException If Hour is NULL
	 */
	public int getHour() throws NullPointerException {
		return ((Long) this.fields[HOUR_OFFSET]).intValue();
	}
	
	/** 
	 * Getter for Minute field
	 * @return the minute as integer
	 * @throws NullPointerException If minute is NULL
	 */
	public int getMinute() throws NullPointerException {
		return ((Long) this.fields[MINUTE_OFFSET]).intValue();
	}
	
	/** 
	 * Getter for Month field
	 * @return the month as integer (0 based)
	 * @throws NullPointerException If month is NULL
	 */
	public int getMonth() throws NullPointerException {
		// Stored 1-based and returned 0-based, as with Calendar.MONTH.
		return ((Long) this.fields[MONTH_OFFSET]).intValue() - 1;
	}
	
	/** 
	 * Getter for Second field
	 * @return the second as integer
	 * @throws NullPointerException If second is NULL
	 */
	public int getSecond() throws NullPointerException {
		return ((Long) this.fields[SECOND_OFFSET]).intValue();
	}
	
    /** 
     * Getter for TimeZoneType field
     * @return the timezone as char : 'Z', '+' or '-'
     * @throws NullPointerException If TimeZoneType is NULL
     */
    public char getTimeZoneType() throws NullPointerException {
        return ((Character) this.fields[TIMEZONE_TYPE_OFFSET]).charValue();
    }

    /** 
	 * Getter for GMT Hour Offset field
	 * @return the gmt hour offset as integer
	 * @throws NullPointerException If gmt hour offset is NULL
	 */
	public int getGTMHourOffset() throws NullPointerException {
		return ((Long)this.fields[TIMEZONE_HOUR_OFFSET]).intValue();
	}
	
	/** 
	 * Getter for minute offset field
	 * @return the gmt minuteOffset  as integer
	 * @throws NullPointerException If gmt minute offset is NULL
	 */
	public int getGMTMinuteOffset() throws NullPointerException {
        return ((Long)this.fields[TIMEZONE_MINUTE_OFFSET]).intValue();
    }
	
	/** 
	 * Getter for year field
	 * @return the year as integer
	 * @throws NullPointerException If year is NULL
	 */
	public int getYear() throws NullPointerException {
		return ((Long) this.fields[YEAR_OFFSET]).intValue();
	}
	

	/**
	 * <pre>
	 * Extract and store millisecond from timeZone field
	 * It accepts following formats in timeZone field :
	 * - Optional decimal point followed by as many numerals as desired : '.2345'
	 * - (optional) Z, + or - followed by {hours}:{minutes} : '+02:00'
	 * ex : .1234+02:00 => Milli = 123 / TimeZone = +02:00
	 * ex : .1234       => Milli = 123 - TimeZone will be null
	 * ex : +02:00      => Milli = 0 - TimeZone = +02:00
	 * A second parsed with its fraction (05.25 where the decimal separator is '.') becomes
	 * second 5 and Milli = 250.
	 * </pre>
	 * @param result object storing each couple of field/value extracted
	 */
	private static void extractMilli(XmlDateTime result) {
		// This must run before parseTimeZone, because it strips the fraction from slot 6. It acts
		// only when slot 6 starts with '.'. Example: ".250+01:00" becomes millis 250 and "+01:00".
		String field = (String) result.fields[TIMEZONE_OFFSET];
		result.setNbMilliSecond(0);
		if ( result.fields[SECOND_OFFSET] instanceof Double ) {
			long ms = Math.round(((Double) result.fields[SECOND_OFFSET]).doubleValue() * 1000);
			result.fields[SECOND_OFFSET] = new Long(ms / 1000);
			result.setNbMilliSecond(ms % 1000);
		}
		if ( field == null || field.length() < 1 ) {
			return;
		}
		
		if ( field.charAt(0) != '.' ) {
			return;
		}
		
		int pos = field.indexOf('Z');
		if (pos < 0) {
			pos = field.indexOf('z');
		}
		if (pos < 0) {
			pos = field.indexOf('-');
		}
		if (pos < 0) {
			pos = field.indexOf('+');
		}
		if ( pos > 0 ) { // More than only the dot char
			result.fields[TIMEZONE_OFFSET] = field.substring(pos);
			result.setNbMilliSecond(Math.round(Double.parseDouble(field.substring(0,pos)) * 1000));
			return;
		}
		// With no zone marker after the fraction, slot 6 becomes null, which parseTimeZone treats
		// as UTC.
		result.fields[TIMEZONE_OFFSET] = null;
		result.setNbMilliSecond( Math.round(Double.parseDouble(field) * 1000));
		
	}
	
	/**
	 * Parse the timeZone string stored at position {@link #TIMEZONE_OFFSET} and initialize
	 * the timezone type, hour and minute fields. A missing timezone is UTC.
	 * @param result object supposed already parsed
	 * @throws ParseException Exception if parsing of the timezone has failed
	 */
	private static void parseTimeZone(XmlDateTime result) throws ParseException {
	    // An empty or missing slot 6 means UTC, which is how xs:date without a zone and every type
	    // without "{6}" end up as 'Z'.
	    String timeZone = (String) result.fields[TIMEZONE_OFFSET];
	    if ( timeZone == null || timeZone.length() < 1 ) {
	    	result.fields[TIMEZONE_TYPE_OFFSET] = new Character(UTC_TIMEZONE);
	    	return;
	    }
	    int delimitor = -1;
	    
	    switch(timeZone.charAt(0)) {
	    	case UTC_TIMEZONE:
	    	case 'z':
	    		result.fields[TIMEZONE_TYPE_OFFSET] = new Character(UTC_TIMEZONE);
	    		return;
	    	case POSITIVE_TIMEZONE:
                result.fields[TIMEZONE_TYPE_OFFSET] = new Character(POSITIVE_TIMEZONE);
	    		break;
	    	case NEGATIVE_TIMEZONE:
                result.fields[TIMEZONE_TYPE_OFFSET] = new Character(NEGATIVE_TIMEZONE);
	    		break;
	    	default:
		        throw new ParseException("TimeZone format should be '+hh:mm' or '-hh:mm' or Z for UTC timeZone", 0);
	    }
	    delimitor = timeZone.indexOf(":");
	    // The first char is the sign, so this rejects a missing colon, e.g. "+0200".
	    if ( delimitor <= 0 ) {
	        throw new ParseException("TimeZone format should be '+hh:mm' or '-hh:mm' or Z for UTC timeZone", 0);
	    }
	    try {
	        result.fields[TIMEZONE_HOUR_OFFSET]   = new Long(timeZone.substring(1,delimitor));
	        result.fields[TIMEZONE_MINUTE_OFFSET]  = new Long(timeZone.substring(delimitor+1));
	    } catch(Exception e) {
	        throw new ParseException("Bad Hour or Time value : TimeZone format should be '+hh:mm' or '-hh:mm' or Z for UTC timeZone", 0);
	    }
	}

	
	/**
	 * Get the type of xmlDateTime to be managed
	 * @param xmlDateTimeType
	 * @return the type number used internally to identify that date inside xmlDateTypes array . Return -1 if not found
	 */
	private static int getXmlDateType(String xmlDateTimeType) {
		if ( xmlDateTimeType == null ) {
			return -1;
		}
		// Any prefix is replaced by "xs:" and the match ignores case, so "date", "xsd:date" and
		// "XS:DATE" all select row 1. Null returns -1.
		int posColon = xmlDateTimeType.indexOf(':');
		if ( posColon < 0 ) {
			xmlDateTimeType = "xs:" + xmlDateTimeType;
		} else {
			xmlDateTimeType = "xs:" + xmlDateTimeType.substring(posColon+1);
		}
		for ( int i = 0; i < XmlDateTime.xmlDateTypes.length; i++ ) {
			if ( XmlDateTime.xmlDateTypes[i][0].equalsIgnoreCase(xmlDateTimeType) ) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Indicates if the xmlDate type is supported by that class
	 * @param xmlDateTimeType
	 * @return true if the xmlDate type is supported
	 */
	public static boolean hasType(String xmlDateTimeType) {
		return getXmlDateType(xmlDateTimeType) >= 0;
	}

	/**
	 * Extract all info from date/time string to {result}
	 * @param xmlDateTimeType : xml date type of the string
	 * @param str : string to be parsed
	 * @param result : object that will store each couple of field/value extracted
	 * @return the same object set as parameter if no exception have been occurred
	 * @throws IllegalArgumentException If string to be parsed is null
	 * @throws IllegalArgumentException If the xml date type is not known
	 * @throws XmlDateTimeException Exception if parsing of date time string has failed
	 */
	private static XmlDateTime parseDateTime(String xmlDateTimeType, String str, XmlDateTime result)
	throws XmlDateTimeException {

		if ( str == null ) {
			throw new IllegalArgumentException("The string to be parsed must not be null.");
		}
		
		if ( result == null ) {
			result = new XmlDateTime();
		}
		
		// typeNumber is set before the unknown-type check, so on IllegalArgumentException the
		// object is left with typeNumber -1 and fields null.
		result.typeNumber = getXmlDateType(xmlDateTimeType);
		// An xs:date containing a 'T' is parsed as xs:datetime
		if ( result.typeNumber == 1 && str.indexOf('T') >= 0 ) {
		    result.typeNumber = 0;
		}
		MessageFormat mf = null;
		                   
		result.fields      = null;

        if ( result.typeNumber < 0 ) {
			throw new IllegalArgumentException("The xml Date Type '"+xmlDateTimeType+"' is not a known format type : input String is '"+str+"'");
		}

		// The trailing "{6}" takes the whole rest of the string after the date part, for example
		// ".250+01:00", which is then split by extractMilli and parseTimeZone in that order.
		String typeFormat = XmlDateTime.xmlDateTypes[result.typeNumber][2] + XmlDateTime.xmlDateTypes[result.typeNumber][3];
		
		try {
			mf = new MessageFormat(typeFormat);
			Object[] objs = mf.parse(str);
			result.fields = new Object[INTERNAL_TYPES_NUMBER];
			for ( int i = 0; i < INTERNAL_TYPES_NUMBER; i++ ) {
				result.fields[i] = (objs.length > i) ? objs[i] : null;
			}
			extractMilli(result);
			parseTimeZone(result);
		} catch (ParseException e) {
			e.printStackTrace();
			// On failure the object is reset to the no-value state.
			result.fields = null;
			result.typeNumber = -1;
			throw new XmlDateTimeException("Cannot parse input String is '"+str+"' to xml Date Type '"+xmlDateTimeType+"'");
		}
		log.debug(LogUtil.makeLoggableString(result.toDebugString(), true));
		return result;
	}

	/**
	 * Returns a String representation of this object. The format is the xml date format
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.toXmlString();
	}
	
	/**
	 * Returns a <code>String</code> describing the internal contents of this object.
	 * 
	 * @return the debug <code>String</code>.
	 */
	public String toDebugString() {
		if ( this.fields == null ) {
			return "Contents: not set yet";
		}
		if ( this.typeNumber < 0 ) {
			return "Contents: Bad Xml format";
		}
		String nl = System.getProperty("line.separator");
		
		String s = "XmlDateTime Contents: ";
		s += StringUtil.printString("xmlSchemaType",   XmlDateTime.xmlDateTypes[this.typeNumber][0]);
		s += StringUtil.printString("dateTimeFields",  XmlDateTime.xmlDateTypes[this.typeNumber][1]);
		s += StringUtil.printString("dateTimeFmt",      XmlDateTime.xmlDateTypes[this.typeNumber][2]);
		s += StringUtil.printString("timeZoneFmt",XmlDateTime.xmlDateTypes[this.typeNumber][3]);

		for (int i = 0; i < this.fields.length; i++ ) {
			if (this.fields[i] != null ) {
				s += nl + "Obj("+i+")=new "+ this.fields[i].getClass().getName() + "(" + this.fields[i].toString()+")" ;
			}
		}
		if ( isEnableMillsecond() ) {
		    s+= StringUtil.printString("milliSecond", ""+this.getNbMilliSecond());
		}
		return s;
	}
	
	static public XmlDateTime getDateTimeInstance(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		// This uses row 0 with the default zone's offset; milliseconds are stored but not printed,
		// because they are not enabled.
		return new XmlDateTime(XmlDateTime.xmlDateTypes[0][0],cal);
	}


    /**
     * @return the enableMillsecond
     */
    public boolean isEnableMillsecond() {
        return enableMillsecond;
    }

    /**
     * @param enableMillsecond the enableMillsecond to set
     */
    public void setEnableMillsecond(boolean enableMillsecond) {
        this.enableMillsecond = enableMillsecond;
    }

    /**
     * @return the nbMilliSecond
     */
    public long getNbMilliSecond() {
        return nbMilliSecond;
    }

    /**
     * @param nbMilliSecond the nbMilliSecond to set
     */
    public void setNbMilliSecond(long nbMilliSecond) {
        this.nbMilliSecond = nbMilliSecond;
    }
}
