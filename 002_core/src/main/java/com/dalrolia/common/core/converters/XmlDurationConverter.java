package com.dalrolia.common.core.converters;

import com.dalrolia.common.core.interfaces.StringRepresentable;
import com.dalrolia.common.core.xml.XmlDuration;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * The XmlDurationConverter is a Converter (converter between representations)
 * for XmlDuration objects.
 *
 * @see XmlDuration
 */
public final class XmlDurationConverter implements Converter, StringRepresentable
{
  /**
   * create a Converter without default value (will cause failure to unsupported value)
   */
  public XmlDurationConverter()
  {
    defaultValue = null;
    useDefault = false;
  }

  /**
   * create a Converter with a specified default value
   *
   * @param defaultValue the value to be used on failure during conversion
   */
  public XmlDurationConverter( Object defaultValue )
  {
    this.defaultValue = defaultValue;
    useDefault = true;
  }

  /**
   * Field initializers run before the constructor body, so the assignments in the constructors
   * above take effect.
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
    try
    {
      // The text form of any value, including an XmlDuration, is parsed; failures yield the
      // default or a ConversionException.
      return new XmlDuration( value.toString() );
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
    if ( value instanceof XmlDuration )
    {
      XmlDuration xmlDuration = (XmlDuration) value;
      return xmlDuration.toXmlString();
    }
    // Any type other than XmlDuration is written as null.
    return null;
  }

}
