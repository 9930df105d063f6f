package com.dalrolia.common.core.converters;

import com.dalrolia.common.core.interfaces.StringRepresentable;
import com.dalrolia.common.core.xml.XmlCrypter;

import org.apache.commons.beanutils.Converter;

/**
 * The XmlCrypterConverter is a Customized Converter for secured data (crypted)
 * It will use the xml crypter/decrypters
 * <p/>
 * It is a converter between representations of a crypted values
 *
 * @see com.dalrolia.common.core.xml.XmlCrypter
 */
public class XmlCrypterConverter implements Converter, StringRepresentable
{

  /**
   * {@inheritDoc}
   */
  public Object convert( Class clazz, Object value )
  {
    // A new XmlCrypter is built on every call and fed the text form of value; a null value throws
    // NullPointerException.
    XmlCrypter crypter = new XmlCrypter();
    if ( value instanceof String )
      crypter.decrypt( (String) value );
    else
      crypter.decrypt( value.toString() );

    return crypter;
  }

  /**
   * {@inheritDoc}
   */
  public String toStringRepresentation( Object value )
  {
    String crypted = null;
    // Non-XmlCrypter values are written as plain toString output; null throws
    // NullPointerException.
    if ( value instanceof XmlCrypter )
      crypted = ( (XmlCrypter) value ).encrypt();
    else
      crypted = value.toString();

    return crypted;
  }
}
