package com.dalrolia.common.core.converters;

import com.dalrolia.common.core.interfaces.StringRepresentable;

import java.awt.Font;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The FontConverter is a Converter (converter between representations)
 * of the java.awt.Font class
 * <p/>
 * the writing representation is name;style;size
 * and the reading can accept multiple representations containing name, style and size,
 * separated by some characters.
 *
 */
public class FontConverter implements Converter, StringRepresentable
{
  /**
   * the logger
   */
  private static final Log log = LogFactory.getLog( ColorConverter.class );
  /**
   * the separators accepted to read a font
   */
  private static final String DELIMITERS = ",;/\"|";
  /**
   * the separator used to write a font
   */
  private static final String WRITEDELIMITER = ";";

  /**
   * the internal default value
   */
  private Font defaultValue = new Font( "SansSerif", Font.PLAIN, 10 );
  /**
   * the internal flag (if the default value has to be used)
   */
  private boolean useDefault = true;

  /**
   * create a Converter without default value (will cause failure to unsupported value)
   */
  public FontConverter()
  {
    defaultValue = (Font) null;
    useDefault = false;
  }

  /**
   * create a Converter without default value but specifying the use of the default value
   * (will cause failure to unsupported value later)
   *
   * @param useDefault if the default has to be used
   */
  public FontConverter( boolean useDefault )
  {
    // Keeps the SansSerif plain 10 default from the field initializer; only the no-argument
    // constructor clears it.
    this.useDefault = useDefault;
  }

  /**
   * create a Converter with a specified default value
   *
   * @param defaultValue the value to be used on failure during conversion
   */
  public FontConverter( Font defaultValue )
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
    if ( value instanceof Font )
      return (Font) value;
    try
    {
      int style = Font.PLAIN;

      String fontRepresentation = value.toString();

      // Space is not a separator, so names like "Sans Serif" and styles like "bold italic" stay
      // one token; "Dialog;bold;12" gives name, style and size.
      StringTokenizer st = new StringTokenizer( fontRepresentation, DELIMITERS );
      // Any other token count ends in the catch below, since the String cannot be cast to Font.
      if ( st.countTokens() == 3 )
      {
        // The name is not trimmed, so "Dialog ; bold ; 12" keeps a trailing space in the name.
        String font = st.nextToken();

        // read style
        String str = st.nextToken().trim();
        try
        {
          // A numeric style is taken as is; a word is matched case-insensitively, and an unknown
          // word leaves the style PLAIN.
          style = new Integer( str ).intValue();
        }
        catch ( Exception ex )
        {
          if ( str.equalsIgnoreCase( "bold" ) )
            style = Font.BOLD;
          else if ( str.equalsIgnoreCase( "italic" ) )
            style = Font.ITALIC;
          else if ( str.equalsIgnoreCase( "plain" ) )
            style = Font.PLAIN;
          else if ( str.equalsIgnoreCase( "bold italic" ) )
            style = Font.BOLD + Font.ITALIC;
          else if ( str.equalsIgnoreCase( "italic bold" ) )
            style = Font.BOLD + Font.ITALIC;
        }

        // read size
        str = st.nextToken().trim();
        // A non-numeric size reaches the outer catch and yields the default or a
        // ConversionException.
        int size = new Integer( str ).intValue();
        return new Font( font, style, size );
      }
      else
        return (Font) value;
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
    if ( value instanceof Font )
    {
      Font font = (Font) value;
      // Style is written as its number, so bold italic Serif 14 becomes "Serif;3;14", which the
      // numeric branch above reads back.
      return font.getName() + WRITEDELIMITER + font.getStyle() + WRITEDELIMITER + font.getSize();
    }
    else
      return value.toString();
  }
}
