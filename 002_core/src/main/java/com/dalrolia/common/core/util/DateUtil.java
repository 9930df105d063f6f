package com.dalrolia.common.core.util;

import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Java date/time utilities.
 *
 */
public class DateUtil
{
    private static final Log log = LogFactory.getLog(DateUtil.class);

    /** Valid separators in our date string formats, such as YYYY-MM-DD */
    public static final String DATE_SEPARATOR = "/-.";

    /** Valid separator in our time string formats, such as HH:MM:SS */
    public static final String TIME_SEPARATOR = ":";

    /** Our time string format, HH24:MI:SS */
    public static final String TIME_FORMAT = "HH:mm:ss";

    /** The date portion of our local date string format, YYYY-MM-DD */
    public static final String DATE_LOCALE_SHORT_FORMAT = "yyyy-MM-dd";

    /** Our local date string format, YYYY-MM-DD HH24:MI:SS */
    public static final String DATE_LOCALE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Our GMT date string format, YYYY-MM-DD HH24:MI:SS GMT */
    public static final String DATE_GMT_FORMAT = "yyyy-MM-dd HH:mm:ss 'GMT'";

    /**
     * Cached behind SoftReferences so the garbage collector may drop them under memory pressure;
     * the synchronized getters rebuild one whenever the reference is null or cleared.
     */
    private static SoftReference<DateFormat> localeFormatter = null;
    private static SoftReference<DateFormat> gmtFormatter = null;

    /** Indexes into the array returned by getTime() */
    public static final int TIME_FIELD_HOUR = 0;
    public static final int TIME_FIELD_MINUTE = 1;
    public static final int TIME_FIELD_SECOND = 2;
    public static final int TIME_FIELD_MILLI = 3;
    public static final int TIME_FIELD_MILLI_ON = 4;

    /**
     * Parse a date String that should be in one of our date format styles
     * and return it as a non-time (ie, midnight) Calendar.  The date must
     * be a concatenated set of numbers separated by any one of DATE_SEPARATOR.
     * If the date item sof lengths 4,2,2 then it is interpreted as a 4-digit
     * year followed by a 2-digit month then a 2-digit day, otherwise if the
     * items have lengths 2,2,4 then it is interpreted as a 2-digit day,
     * 2-digit month, then a 4-digit year.
     *
     * @param asString The date String to be parsed.
     * @return Calendar object set to the specified date without any time
     *         components set (filled in), ie all 0's for H/M/S.
     *
     * @exception IllegalArgumentException if the date String is (or seems to be)
     *            invalid.
     */
    public static Calendar dateStringToCalendar(String asString)
    {
        Calendar cal=Calendar.getInstance();  // Today's date
        int firstSep,secondSep;
        String year=null,month,day;
        // Separator positions pick the layout: "2024-01-15" gives 4 and 7 (year first),
        // "15.01.2024" gives 2 and 5 (day first); any other pair is rejected.
        firstSep=StringUtil.findOneChar(asString,DATE_SEPARATOR,0);
        secondSep=StringUtil.findOneChar(asString,DATE_SEPARATOR,firstSep+1);
        if( firstSep==4 && secondSep==7 )    // Year/month/day
        {
            year=asString.substring(0,firstSep);
            month=asString.substring(firstSep+1,secondSep);
            // The day takes the rest of the string, so its length is not checked; "2024-01-5"
            // parses as day 5.
            day=asString.substring(secondSep+1);
        }
        else
        if( firstSep==2 && secondSep==5 )    // Day/month/year
        {
            day=asString.substring(0,firstSep);
            month=asString.substring(firstSep+1,secondSep);
            year=asString.substring(secondSep+1);
        }
        else
        {
            throw new IllegalArgumentException("Invalid date String format: "+asString);
        }

        // Non-digit parts throw NumberFormatException, which is an IllegalArgumentException, so
        // callers see the documented exception type.
        int yearVal=Integer.parseInt(year);
        int monthVal=Integer.parseInt(month);
        int dayVal=Integer.parseInt(day);
        if( monthVal<=0 || monthVal>12 )
        throw new IllegalArgumentException("Invalid month value: "+month);
        // The day is checked only against 1..31, not the month's length; with the default lenient
        // Calendar, "2024-02-31" rolls over into March.
        if( dayVal<=0 || dayVal>31 )
        throw new IllegalArgumentException("Invalid day value: "+day);

        // Clearing drops the current time taken by getInstance(), so the result is midnight of the
        // parsed date rather than that date at the present time.
        cal.clear();
        cal.set(Calendar.YEAR,yearVal);
        cal.set(Calendar.MONTH,monthVal-1);  // Java months start at 0
        cal.set(Calendar.DAY_OF_MONTH,dayVal);
        return( cal );
    }

    /**
     * Convert a date to our short date String format (YYYY-MM-DD).
     *
     * @param date The date Date object to convert.
     * @return The short date String format of the Date.
     *
     * @exception NullPointerException if the Date is null.
     */
    public static String dateToShortDateString(java.util.Date date)
    {
        if( date==null )
            throw new NullPointerException("Invalid null date");

        // A new formatter per call, in the JVM's default time zone.
        SimpleDateFormat dateFormat=new SimpleDateFormat(DATE_LOCALE_SHORT_FORMAT);
        return( dateFormat.format(date) );
    }

    /**
     * Convenience method to convert a calendar to a short date String.
     *
     * @return The short date String.
     *
     * @exception NullPointerException if the calendar is null.
     */
    public static String calendarToShortDateString(Calendar cal)
    {
        if( cal==null )
            throw new NullPointerException("Invalid null calendar");

        return( dateToShortDateString(cal.getTime()) );
    }

    /**
     * Convenience method to convert a date and/or time String into a
     * Calendar.  If the String is null or empty the Calendar is set to now;
     * if only a time is given, today's date is used.
     *
     * @param timestamp The date/timestamp String to set the Calendar to, in
     *            any of our DATE and/or TIME String formats.
     * @return the new calendar containing the date/time.
     *
     * @exception IllegalArgumentException if the date or time String is (or
     *            seems to be) invalid.
     */
    public static Calendar timestampStringToCalendar(String timestamp)
    {
        Calendar dateCal=null;
        Calendar timeCal=null;
        // Null or empty input gives the current instant, time included, not midnight.
        if( timestamp==null || timestamp.length()==0 )  // Now
        {
            dateCal=Calendar.getInstance();
            return( dateCal );
        }

        // Only the first space splits date from time.
        int index=timestamp.indexOf(' ');
        if( index==-1 )  // Only a date or only a time supplied
        {
            // A time String has its first ':' at offset 2
            if (timestamp.length() < 8 || timestamp.indexOf(':') != 2)
                return dateStringToCalendar(timestamp);

            // Reached only for strings of at least 8 characters with ':' at offset 2, so "12:30"
            // without seconds goes to the date parser and is rejected there.
            dateCal=Calendar.getInstance();

            timeCal = timeStringToCalendar(timestamp);
            // Only the time-of-day fields are copied; the date stays today's here and the parsed
            // date in the branch below.
            dateCal.set(Calendar.HOUR_OF_DAY,timeCal.get(Calendar.HOUR_OF_DAY));
            dateCal.set(Calendar.MINUTE,timeCal.get(Calendar.MINUTE));
            dateCal.set(Calendar.SECOND,timeCal.get(Calendar.SECOND));
            dateCal.set(Calendar.MILLISECOND,timeCal.get(Calendar.MILLISECOND));

        }
        else  // Both date and time supplied
        {
            String date=timestamp.substring(0,index);
            dateCal=dateStringToCalendar(date);

            String time=timestamp.substring(index+1);
            // Everything after the first space is the time, so a second space leaves a leading
            // blank, moves the first ':' to offset 3, and getTime rejects it.
            timeCal=timeStringToCalendar(time);
            dateCal.set(Calendar.HOUR_OF_DAY,timeCal.get(Calendar.HOUR_OF_DAY));
            dateCal.set(Calendar.MINUTE,timeCal.get(Calendar.MINUTE));
            dateCal.set(Calendar.SECOND,timeCal.get(Calendar.SECOND));
            dateCal.set(Calendar.MILLISECOND,timeCal.get(Calendar.MILLISECOND));
        }

        return( dateCal );
    }

    /**
     * Return this moment's date/time in local timestamp String format.
     *
     * @return This moment's date/time in local timestamp String format.
     */
    public static String currentTimestampString()
    {
        return( dateToLocaleString(new Date()) );
    }

    /**
     * Convenience method, identical to, dateToLocaleString().
     *
     * @param date The date Date object to conver to local timestamp String format.
     * @return The local timestamp String format of the Date.
     */
    public static String dateToTimestampString(Date date)
    {
        return( dateToLocaleString(date) );
    }

    /**
     * Convenience method to convert a calendar to a timestamp String.
     *
     * @return The timestamp String.
     *
     * @exception NullPointerException if the calendar is null.
     */
    public static String calendarToTimestampString(Calendar cal)
    {
        if( cal==null )
            throw new NullPointerException("Invalid null calendar");

        return( dateToTimestampString(cal.getTime()) );
    }

    /**
     * Convenience method to parse a time String that should be in one of our
     * formats {HH24:MI:SS[.mmm]} into the following integer array:<PRE>
     *
     *   [HH24, MI, SS, mmm, isMillisOn]</PRE>
     *
     * The time must otherwise be a concatenated set of numbers separated by
     * TIME_SEPARATOR.  mmm is 0 when the optional milliseconds portion is
     * missing or unparseable, isMillisOn is 1 if milliseconds were specified,
     * or 0 if not.
     */
    public static int[] getTime(String asString)
    {
        int[] timeFields = new int[5];
        String millis = null;
        int firstSep,secondSep;
        String hours, minutes, seconds;

        // "10:20:30.250" gives separators at 2 and 5; any other positions are rejected.
        firstSep=StringUtil.findOneChar(asString,TIME_SEPARATOR,0);
        secondSep=StringUtil.findOneChar(asString,TIME_SEPARATOR,firstSep+1);
        if( firstSep==2 && secondSep==5 )
        {
            hours=asString.substring(0,firstSep);
            minutes=asString.substring(firstSep+1,secondSep);
            seconds=asString.substring(secondSep+1);
            // A seconds part longer than two characters carries a fraction, split at the first
            // '.', else ':', else ','; "30.250" gives seconds "30" and millis "250".
            if( seconds.length()>2 )
            {
                int milliOffset=seconds.indexOf('.');
                if( milliOffset<0 )
                    milliOffset=seconds.indexOf(TIME_SEPARATOR.charAt(0));
                if( milliOffset<0 )
                    milliOffset=seconds.indexOf(',');
                if( milliOffset>=0 )
                {
                    // The fraction is read as a whole number of milliseconds, so "30.5" yields 5
                    // ms, not 500.
                    millis=seconds.substring(milliOffset+1);
                    seconds=seconds.substring(0,milliOffset);
                }
            }
        }
        else
        {
            throw new IllegalArgumentException("Invalid time String format: "+asString);
        }

        timeFields[TIME_FIELD_HOUR] = Integer.parseInt(hours);
        timeFields[TIME_FIELD_MINUTE] = Integer.parseInt(minutes);
        timeFields[TIME_FIELD_SECOND] = Integer.parseInt(seconds);
        // Ranges are 0..23 for hours and 0..59 for minutes and seconds, so a leap second of 60 is
        // rejected.
        if( timeFields[TIME_FIELD_HOUR]<0 || timeFields[TIME_FIELD_HOUR]>=24 )
            throw new IllegalArgumentException("Invalid hours value: "+hours);
        if( timeFields[TIME_FIELD_MINUTE]<0 || timeFields[TIME_FIELD_MINUTE]>=60 )
            throw new IllegalArgumentException("Invalid minutes value: "+minutes);
        if( timeFields[TIME_FIELD_SECOND]<0 || timeFields[TIME_FIELD_SECOND]>=60 )
            throw new IllegalArgumentException("Invalid seconds value: "+seconds);

        if( millis != null )
        {
            // The flag is set even when the fraction does not parse: "10:20:30.x" gives [10, 20,
            // 30, 0, 1]. The millisecond value is not range-checked; 1500 carries into the next
            // second in the lenient Calendar.
            timeFields[TIME_FIELD_MILLI_ON] = 1;
            try
            {
                timeFields[TIME_FIELD_MILLI] = Integer.parseInt(millis);
            }
            catch (Exception e)
            {
                timeFields[TIME_FIELD_MILLI] = 0;
            }
        }
        else
            timeFields[TIME_FIELD_MILLI_ON] = 0;

        return timeFields;
    }

    /**
     * Convenience method to parse a time String in any of the following
     * formats: {HH24:MI:SS([.,:]mmm)?} into a Calendar, the date portion
     * is left cleared.
     */
    public static Calendar timeStringToCalendar(String timeString)
    {
        int[] timeFields = getTime(timeString);
        Calendar cal=Calendar.getInstance();
        // After clear() the date fields default to 1 January 1970 in the default time zone.
        cal.clear();
        cal.set(Calendar.HOUR_OF_DAY, timeFields[TIME_FIELD_HOUR]);
        cal.set(Calendar.MINUTE, timeFields[TIME_FIELD_MINUTE]);
        cal.set(Calendar.SECOND, timeFields[TIME_FIELD_SECOND]);
        cal.set(Calendar.MILLISECOND, timeFields[TIME_FIELD_MILLI]);

        return cal;
    }

    /**
     * Convenience method to parse a time String and return it as a Date
     * object, the date portion is left cleared.
     */
    public static Date timeStringToDate(String timeString)
    {
        return( timeStringToCalendar(timeString).getTime() );
    }

    /**
     * Convenience method to parse a time String and return milliseconds.
     *
     * @return The total milliseconds of the time String.
     */
    public static long timeStringToMillis(String asString)
    {
        Calendar cal=timeStringToCalendar(asString);
        // The result is measured from the epoch on 1 January 1970 local time, so it equals the
        // time-of-day in milliseconds only in a zone at UTC offset 0; "01:00:00" gives 0 in a
        // UTC+1 zone.
        return( cal.getTimeInMillis() );
    }

    /**
     * Convenience method to convert milliseconds to an {HH24:MI:SS} String,
     * milliseconds are not included.
     *
     * @param millis  Milliseconds to convert.
     * @return  String form of millis in the HH24:MI:SS format.
     */
    public static String millisToTimeString(long millis)
    {
        // Formats in the default time zone, matching timeStringToMillis there; values past a day
        // wrap, so 90000000 (25 hours) gives "01:00:00" in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        Calendar cal =Calendar.getInstance();
        cal.setTimeInMillis(millis);
        Date date = cal.getTime();
        return sdf.format(date);
    }

    /**
     * Convert a date to a formatted date/time String.  This String is not
     * in one of our formatted date String formats.
     *
     * @param date The date Date object to convert.
     * @return The intl date string format of the Date,
     *         and if the Date is null then the String, "<null>", is returned.
     */
    public static String dateToIntlString(Date date)
    {
        if( date==null )
            return( "<null>" );

        // Uses the default locale and time zone, so the text varies between JVMs and none of the
        // parse methods here read it back.
        return( DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM)
            .format(date) );
    }

    /**
     * Convert a date to our local date String format (YYYY-MM-DD HH:MI:SS).
     *
     * @param date The date Date object to convert.
     * @return The local date string format of the Date,
     *         and if the Date is null then the String, "<null>", is returned.
     */
    public static String dateToLocaleString(Date date)
    {
        if( date==null )
            return( "<null>" );

        // Null gives the "<null>" text instead of throwing, unlike dateToShortDateString.
        DateFormat formatter=getLocaleFormatter();
        synchronized( formatter )
        {
            return( formatter.format(date) );
        }
    }

    /**
     * Convert a date String in our local date String format to a Date.
     *
     * @param localeString The date to convert, in our local date String format.
     * @return The Date object or null if the string is null.
     *
     * @exception ParseException if the date cannot be parsed.
     */
    public static Date localeStringToDate(String localeString)
        throws ParseException
    {
        if( localeString==null )
            return( null );

        DateFormat formatter=getLocaleFormatter();
        // DateFormat.parse(String) is lenient by default and ignores text after the matched part.
        synchronized( formatter )
        {
            return( formatter.parse(localeString) );
        }
    }

    /**
     * Convert a date to our GMT date String format
     * (YYYY-MM-DD HH:MI:SS 'GMT').
     *
     * @param date The date Date object to convert.
     * @return The GMT date string format of the Date,
     *         and if the Date is null then the String, "<null>", is returned.
     */
    public static String dateToGmtString(Date date)
    {
        if( date==null )
            return( "<null>" );

        DateFormat formatter=getGmtFormatter();
        synchronized( formatter )
        {
            return( formatter.format(date) );
        }
    }

    /**
     * Convert a date String in our GMT date String format to a Date.
     *
     * @param gmtString The date to convert, in our GMT date String format.
     * @return The Date object or null if the string is null.
     *
     * @exception ParseException if the date cannot be parsed.
     */
    public static Date gmtStringToDate(String gmtString)
        throws ParseException
    {
        if( gmtString==null )
            return( null );

        DateFormat formatter=getGmtFormatter();
        synchronized( formatter )
        {
            return( formatter.parse(gmtString) );
        }
    }

    /**
     * Return a local date formatter, it will be used /only/ for converting
     * dates to local date/time strings.
     */
    private static synchronized DateFormat getLocaleFormatter()
    {
        // A cleared soft reference yields null, which triggers a fresh formatter.
        DateFormat formatter=null;
        if( localeFormatter!=null )
            formatter=localeFormatter.get();
        if( formatter==null )
        {
            formatter=new SimpleDateFormat(DATE_LOCALE_FORMAT);
            localeFormatter=new SoftReference<DateFormat>(formatter);
        }
        return( formatter );
    }

    /**
     * Return a GMT date formatter, it will be used /only/ for converting
     * dates to GMT date strings.
     */
    private static synchronized DateFormat getGmtFormatter()
    {
        DateFormat formatter=null;
        if( gmtFormatter!=null )
            formatter=gmtFormatter.get();
        if( formatter==null )
        {
            // Locale.US and a fixed GMT zone make the text independent of the JVM defaults; 'GMT'
            // is quoted literal text, so parsing reads the fields as GMT through setTimeZone, not
            // from the suffix.
            formatter=new SimpleDateFormat(DATE_GMT_FORMAT,Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            gmtFormatter=new SoftReference<DateFormat>(formatter);
        }
        return( formatter );
    }

    /**
     * Convert milliseconds to a formatted string decribing the duration.
     *
     */
    public static String formatDurationMillis(long duration)
    {
        // 3723004 ms gives "1h2m3s4ms". Zero parts are omitted, so 0 gives the empty string; hours
        // are not split into days, so 90000000 gives "25h". Negative input leaves every part at or
        // below 0 and also gives the empty string.
        long milliseconds = duration % 1000;
        duration /= 1000;
        long hours = duration / (60 * 60);
        duration %= 60 * 60;
        long minutes = duration / 60;
        long seconds = duration % 60;

        StringBuffer out = new StringBuffer();
        if (hours > 0) { out.append(hours); out.append("h"); }
        if (minutes > 0) { out.append(minutes); out.append("m"); }
        if (seconds > 0) { out.append(seconds); out.append("s"); }
        if (milliseconds > 0) { out.append(milliseconds); out.append("ms"); }

        return out.toString();
    }

    /**
     * Convert the number of days to milliseconds.
     *
     */
    public static long daysToMillis(long days)
    {
        // A day is 86,400,000 ms; the arithmetic stays in long because days is long.
        return days * 60 * 60 * 24 * 1000;
    }

    /**
     * Convert the number of hours to milliseconds.
     *
     */
    public static long hoursToMillis(long hours)
    {
        return hours * 60 * 60 * 1000;
    }

    /**
     * Convert the number of minutes to milliseconds.
     *
     */
    public static long minutesToMillis(long minutes)
    {
    	return minutes * 60 * 1000;
    }

    /**
     * Convert the number of seconds to milliseconds.
     *
     */
    public static long secondsToMillis(long seconds)
    {
        return seconds * 1000;
    }

    /**
     * Convert an SQL timestamp to a Calendar object.  Does NOT account
     * for any timezone differences!
     */
    public static Calendar sqlTimestampToCalendar(Timestamp timestamp)
    {
        // Keeps the instant and views it in the default time zone; a null timestamp throws
        // NullPointerException.
        Calendar cal=Calendar.getInstance();
        cal.setTimeInMillis(timestamp.getTime());
        return( cal );
    }

    /**
     * True when no formats are given, or when the date parses strictly under any one pattern; the
     * search stops at the first match.
     */
    public static boolean isDateFormatOK(String date, String[] dateFormats)
    {
        boolean flag = false;
        if (dateFormats == null || dateFormats.length == 0)
        	return true;
        
        
        for (int i = 0;i < dateFormats.length && !flag; ++i)
        {
            SimpleDateFormat dateformat = new SimpleDateFormat(dateFormats[i]);
            dateformat.setLenient(false);
            try
            {
                dateformat.parse(date);
                flag = true;
            }
            catch (ParseException exception)
            {
            }
        }
        log.debug("flag="+(flag?"TRUE":"FALSE"));
        return flag;
    }


    /**
     * Parse-then-format normalizes the text, e.g. pattern "d/M/yyyy" turns "05/01/2024" into
     * "5/1/2024". Returns null for a null or empty pattern or for any failure while parsing.
     */
    public static String applyDateFormat(String date, String dateFormat)
    {
        String result = null;
        
        if (dateFormat != null && !dateFormat.equals(""))
        {

            SimpleDateFormat dateformat = new SimpleDateFormat(dateFormat);
            dateformat.setLenient(false);
            try
            {
            	result =  dateformat.format(dateformat.parse(date));
            }
            catch (Exception exception)
            {
            	result = null;
            }
        }
        return result;
    }
    
}
