package com.dalrolia.common.core.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * FormattedDate keeps date together with its formatting pattern.
 *
 */
public final class FormattedDate
{
    /** Format of the date */
    private String format;
    /** Date */
    private Date date;

    public static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";

    /**
     * Create new FormattedDate from String containing its Date representation and its String format
     * @param dateText String representation of the date
     * @param pattern Format of the date to be parsed and formated to be saved as a string
     */
    public FormattedDate(String dateText, String pattern)
    {
        // A null or empty pattern falls back to dd/MM/yyyy, and the fallback is what getFormat()
        // then returns.
        if (pattern == null || pattern.equals(""))
        {
            format = DEFAULT_DATE_FORMAT;
        }
        else
        {
            format = pattern;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // Unparsable text does not throw; the date silently becomes the current date and time.
        date = convertStringToDate(dateText, dateFormat);
    }

    /**
     * Create new FormattedDate from a Date object and a String
     * @param date The Date object
     * @param format Format of the date to be parsed and formated to be saved as a string
     */
    public FormattedDate(Date date, String format)
    {
        // The format is stored as given, even null; getDateString then uses DEFAULT_DATE_FORMAT.
        this.format = format;
        this.date = date;
    }

    /**
     * @return FormattedDate's object Date
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * @return Date formatted as a string
     */
    public String getDateString()
    {
        DateFormat df;
        if (format != null)
        {
            df = new SimpleDateFormat(getFormat());
        }
        else
        {
            df = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        }
        return df.format(getDate());
    }

    /**
     * @return format of the date
     */
    public String getFormat()
    {
        return format;
    }

    /**
     * @return A Date object represented by the date String, if it cannot be parsed, the current Date is returned
     * @param dateText
     * @param dateFormat
     */
    private Date convertStringToDate(String dateText, DateFormat dateFormat)
    {
        try
        {
            return dateFormat.parse(dateText);
        }
        catch (ParseException e)
        {
            return new Date();
        }
    }
}
