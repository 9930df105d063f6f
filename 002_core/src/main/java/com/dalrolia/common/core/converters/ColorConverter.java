package com.dalrolia.common.core.converters;

import com.dalrolia.common.core.interfaces.StringRepresentable;

import java.awt.Color;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The ColorConverter is a Converter (converter between representations)
 * of the java.awt.Color class (and also of the UIResource)
 * <p/>
 * the writing representation is [Red;Green;Blue]
 * and the reading can accept multiple representations containing Red, Green, and Blue
 * separated by some characters.
 *
 */
public class ColorConverter implements Converter, StringRepresentable
{
  /**
   * the logger
   */
  private static final Log log = LogFactory.getLog( ColorConverter.class );
  /**
   * the separators accepted to read a color
   */
  private static final String DELIMITERS = ";,.:/\"!|_-=abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /**
   * the separator used to write a color
   */
  private static final String WRITEDELIMITER = ";";
  /**
   * the starting character used to write a color
   */
  private static final String START = "[";
  /**
   * the ending character used to write a color
   */
  private static final String END = "]";
  /**
   * the space character (used in the reading expression)
   */
  private static final String SPACE = " ";

  /**
   * the internal default value
   */
  private Color defaultValue = new Color( 255, 255, 255 );
  /**
   * the internal flag (if the default value has to be used)
   */
  private boolean useDefault = true;

  /**
   * create a Converter without default value (will cause failure to unsupported value)
   */
  public ColorConverter()
  {
    // Without a default, null or unreadable input throws ConversionException.
    defaultValue = (Color) null;
    useDefault = false;
  }

  /**
   * create a Converter without default value but specifying the use of the default value
   * (will cause failure to unsupported value later)
   *
   * @param useDefault if the default has to be used
   */
  public ColorConverter( boolean useDefault )
  {
    // Keeps the white default from the field initializer; only the no-argument constructor clears
    // it.
    this.useDefault = useDefault;
  }

  /**
   * create a Converter with a specified default value
   *
   * @param defaultValue the value to be used on failure during conversion
   */
  public ColorConverter( Color defaultValue )
  {
    this.defaultValue = defaultValue;
    useDefault = true;
  }

  /**
   * {@inheritDoc}
   */

  public Object convert( Class clazz, Object value )
  {
    if ( value == null )
    {
      if ( useDefault )
        return defaultValue;
      throw new ConversionException( "No value specified" );
    }
    if ( value instanceof Color )
      return (Color) value;
    try
    {
      String colorRepresentation = value.toString();

      // Brackets, spaces and every letter also act as separators, so "[10; 20; 30]" and
      // "R10G20B30" both give the three components 10, 20, 30.
      StringTokenizer st = new StringTokenizer( colorRepresentation,
                                                START + SPACE + DELIMITERS + END );
      // Any other token count ends in the catch below, since the String cannot be cast to Color.
      if ( st.countTokens() == 3 )
      {
        int r = new Integer( st.nextToken() ).intValue();
        int g = new Integer( st.nextToken() ).intValue();
        int b = new Integer( st.nextToken() ).intValue();
        // Components outside 0 to 255 make the Color constructor throw IllegalArgumentException,
        // which the catch handles like any parse failure.
        return new Color( r, g, b );
      }
      else
        return (Color) value;
    }
    catch ( Exception ex )
    {
      if ( useDefault )
        return defaultValue;
      throw new ConversionException( ex );
    }
  }

  /**
   * {@inheritDoc}
   */
  public String toStringRepresentation( Object value )
  {
    if ( value == null )
      return null;
    if ( value instanceof Color )
    {
      Color c = (Color) value;
      // Written as "[255;0;128]", which the reader above parses back to the same color.
      return START + c.getRed() + WRITEDELIMITER + c.getGreen() + WRITEDELIMITER + c.getBlue() + END;
    }
    else
      return value.toString();
  }

}
