package com.dalrolia.common.core.converters;

import com.dalrolia.common.core.interfaces.StringRepresentable;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.xml.XmlDateTime;

import java.text.MessageFormat;
import java.util.Calendar;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * The XmlDateTimeConverter is a Converter (converter between representations)
 * for XmlDate objects. Allows to create a XmlDate object from a calendar instance.<br>
 * It is usefull for Beans (JavaBean) storage.
 *
 * @see XmlDateTime
 */
public final class XmlDateTimeConverter implements Converter, StringRepresentable
{
  /**
   * create a Converter without default value (will cause failure to unsupported value)
   */
  public XmlDateTimeConverter()
  {
    defaultValue = null;
    useDefault = false;
  }

  /**
   * create a Converter with a specified default value
   *
   * @param defaultValue the value to be used on failure during conversion
   */
  public XmlDateTimeConverter( Object defaultValue )
  {
    this.defaultValue = defaultValue;
    useDefault = true;
  }

  /**
   * Field initializers run before the constructor body, so the constructors' assignments win
   * despite appearing first.
   */
  private Object defaultValue = null;
  private boolean useDefault = true;

  /**
   * {@inheritDoc}
   */
  public Object convert( Class type, Object value )
  {
    if ( value == null )
    {
      if ( useDefault )
        return defaultValue;
      throw new ConversionException( "No value specified" );
    }

    // XmlDateTime
    if ( value instanceof java.util.Calendar )
      return new XmlDateTime( "xs:datetime", (Calendar) value );
    // Any non-Calendar value is parsed from its toString; a failure yields the default or a
    // ConversionException.
    try
    {
      return new XmlDateTime( "xs:datetime", value.toString() );
    }
    catch ( Exception e )
    {
      if ( useDefault )
        return defaultValue;
      throw new ConversionException( e );
    }
  }

  /**
   * {@inheritDoc}
   */
  public String toStringRepresentation( Object value )
  {
    if ( value == null )
      return null;
    if ( value instanceof Calendar )
    {
      Calendar inputCal = (Calendar) value;

      String res = "" + inputCal.get( Calendar.YEAR );
      // Calendar months start at 0, so 1 is added; fields are zero-padded, so month value 2 is
      // written as 03.
      res = res + "-" + StringUtil.twoDigit( inputCal.get( Calendar.MONTH ) + 1 );
      res = res + "-" + StringUtil.twoDigit( inputCal.get( Calendar.DAY_OF_MONTH ) );
      res = res + "T" + StringUtil.twoDigit( inputCal.get( Calendar.HOUR_OF_DAY ) );
      res = res + ":" + StringUtil.twoDigit( inputCal.get( Calendar.MINUTE ) );
      res = res + ":" + StringUtil.twoDigit( inputCal.get( Calendar.SECOND ) );

      long msZoneOffset = inputCal.get( Calendar.ZONE_OFFSET );
      long msDSTOffset = inputCal.get( Calendar.DST_OFFSET );
      // Zone and daylight offsets are summed, so 3600000 + 3600000 ms gives "+02:00" and -19800000
      // ms gives "-05:30".
      long msOffset = msDSTOffset + msZoneOffset;

      // Number of hours.
      Long zoneOffset = new Long( Math.abs( msOffset ) / ( 60 * 60 * 1000 ) );

      // Number of minutes
      Long dstOffset = new Long( ( Math.abs( msOffset ) % ( 60 * 60 * 1000 ) ) / ( 60 * 1000 ) );
      if ( msOffset >= 0 )
      {
        res = res.concat( MessageFormat.format( "+{0,number,00}:{1,number,00}", zoneOffset, dstOffset ) );
      }
      else
      {
        res = res.concat( MessageFormat.format( "-{0,number,00}:{1,number,00}", zoneOffset, dstOffset ) );
      }
      return res;
    }
    if ( value instanceof XmlDateTime )
    {
      XmlDateTime xmlDate = (XmlDateTime) value;
      return xmlDate.toXmlString();
    }
    // Any type other than Calendar or XmlDateTime is written as null.
    return null;
  }

}
