package com.dalrolia.common.core.converters;

import com.dalrolia.common.core.interfaces.StringRepresentable;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * The NumberConverter is a Converter (converter between representations)
 * of the Number class:
 * in the Number class representations are limited an so requires some
 * modification at the resolution.
 * <p/>
 * The conversion is done with going through the double.
 */
public class NumberConverter implements Converter, StringRepresentable
{
  /**
   * create a Converter using the shared default value
   */
  public NumberConverter()
  {
  }

  /**
   * create a Converter using the shared default value
   *
   * @param defaultValue ignored
   */
  public NumberConverter( Object defaultValue )
  {
  }

  /**
   * the internal default value
   */
  private static double defaultValue = Double.NaN;
  /**
   * default epsilon value used for compare
   */
  private static double epsilonValue = 1.0E-6;

  /**
   * the internal flag (if the default value has to be used)
   */
  private static boolean useDefault = true;

  /**
   * {@inheritDoc}
   */
  public Object convert( Class type, Object value )
  {
    return getNumber( type, value );
  }

  /**
   * {@inheritDoc}
   */
  public String toStringRepresentation( Object value )
  {
    if ( value == null )
      return null;
    if ( Number.class.isAssignableFrom( value.getClass() ) )
      return ( (Number) value ).toString();
    return value.toString();
  }

  /**
   * Return a Number (of the requested type) from a variant value.
   *
   * @param type  Data type to which this value should be converted
   * @param value Input value to be converted
   * @return The converted value.
   */
  public static Object getNumber( Class type, Object value )
  {
    // Null or unparseable input becomes NaN, since the static useDefault is always true; NaN
    // narrows to 0 for the integer types but stays NaN for Float and Double.
    Double d = new Double( getDouble( value ) );
    Object o;
    // Narrowing truncates toward zero and wraps for small types: 2.9 gives Integer 2, -2.9 gives
    // -2, and 300 gives Byte 44. Any type not listed, including Number itself, gets a Double.
    if ( type == Integer.class )
      o = new Integer( d.intValue() );
    else if ( type == Float.class )
      o = new Float( d.floatValue() );
    else if ( type == Byte.class )
      o = new Byte( d.byteValue() );
    else if ( type == Long.class )
      o = new Long( d.longValue() );
    else if ( type == Short.class )
      o = new Short( d.shortValue() );
    else
      o = d;
    return o;
  }

  /**
   * Return a double from an input value.
   *
   * @param value Input value (a Number or String)
   * @return numerical value of a double or default value if useDefault is set to <code>true</code>
   */
  public static double getDouble( Object value )
  {
    // defaultValue and useDefault are static, so every instance shares them and the constructor
    // argument has no effect.
    if ( value == null )
    {
      if ( useDefault )
        return defaultValue;
      throw new ConversionException( "No value specified" );
    }
    if ( Number.class.isAssignableFrom( value.getClass() ) )
      return ( (Number) value ).doubleValue();
    String strVal = value.toString().trim();
    try
    {
      // Commas are read as decimal points, so "1,5" and "1.5" both give 1.5; "1.234,5" becomes
      // "1.234.5", does not parse here, and is left to the retry below, which takes the last
      // separator as the decimal point and drops the other one.
      return Double.parseDouble( strVal.replace( ',', '.' ) );
    }
    catch ( NumberFormatException ex )
    {
      try
      {
        return Double.parseDouble( strVal.lastIndexOf( ',' ) > strVal.lastIndexOf( '.' )
            ? strVal.replace( ".", "" ).replace( ',', '.' )
            : strVal.replace( ",", "" ) );
      }
      catch ( NumberFormatException ex2 )
      {
        if ( useDefault )
          return defaultValue;
        throw new ConversionException( ex2 );
      }
    }
  }

  /**
   * This method compares 2 Number using the default epsilon {@link NumberConverter#compareTo(Number, Number, double)}.
   *
   * @param n1 value 1 to compare
   * @param n2 value 2 to compare
   * @return predefined results:
   *         0 are equal
   *         1 if n1 is greater than n2
   *         -1 if n2 is greater than n1
   */
  public static int compareTo( Number n1, Number n2 )
  {
    return compareTo( n1, n2, epsilonValue );
  }

  public static int compareDouble( double d1, double d2 )
  {
    return compareDouble( d1, d2, epsilonValue );
  }

  public static int compareDouble( double d1, double d2, double epsilon )
  {
    // NaN or infinite arguments throw NumberFormatException, so values that took the NaN default
    // in getDouble cannot be compared.
    if ( Double.isNaN( d1 ) || Double.isNaN( d2 ) )
      throw new NumberFormatException( "Impossible to compare NaN Value : arg1 = " + d1 +
          " arg2 = " + d2 );
    if ( Double.isInfinite( d1 ) || Double.isInfinite( d2 ) )
      throw new NumberFormatException( "Impossible to compare Infinite Value : arg1 = " + d1
          + " arg2 = " + d2 );
    double diff = d1 - d2;
    // The tolerance is absolute: with the default 1.0E-6, 1.0000005 and 1.0 compare equal, while
    // 1.000002 and 1.0 give 1.
    if ( Math.abs( diff ) < epsilon )
      return 0;
    else
      return diff > 0 ? 1 : -1;
  }

  /**
   * This method compares 2 Number using the passed epsilon.
   *
   * @param n1      value 1 to compare
   * @param n2      value 2 to compare
   * @param epsilon value to be used during the comparison
   * @return predefined results :
   *         0 if argument 1 and argument 2 are equal
   *         1 if ( n1 - n2 ) is positive
   *         -1 if ( n2-n1 ) is positive
   */
  public static int compareTo( Number n1, Number n2, double epsilon )
  {
    // A null argument fails here with NullPointerException.
    double d1 = n1.doubleValue();
    double d2 = n2.doubleValue();
    return compareDouble( d1, d2, epsilon );
  }
}
