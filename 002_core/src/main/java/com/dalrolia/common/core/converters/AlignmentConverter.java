package com.dalrolia.common.core.converters;

import com.dalrolia.common.core.enumeration.AlignmentX;
import com.dalrolia.common.core.enumeration.AlignmentY;
import com.dalrolia.common.core.interfaces.StringRepresentable;

import org.apache.commons.beanutils.Converter;

/**
 * The AlignmentConverter is a Converter (converter between representations)
 * of some enum values
 * - enum ordinal will be used to be written in Xml file
 */
public final class AlignmentConverter implements Converter, StringRepresentable
{

  /**
   * {@inheritDoc}
   */
  public Object convert( Class type, Object value )
  {
    return getAlignment( type, value );
  }

  /**
   * This method get the Alignment in function of type.
   *
   * @param type as type(class).
   * @param value as value.
   * @return Object as alignment.
   */
  public static Object getAlignment( final Class type, final Object value )
  {
    // A null value fails here with NullPointerException, and non-numeric text with
    // NumberFormatException rather than ConversionException. Fractions are truncated, so "1.7"
    // selects ordinal 1.
    float tempValue = Float.parseFloat( value.toString() );
    int intValue = (int) tempValue;
    // Any type other than AlignmentX or AlignmentY, or an ordinal with no matching constant,
    // yields null.
    if ( type == AlignmentY.class )
    {
      for ( AlignmentY alignmentY : AlignmentY.values() )
      {
        if ( alignmentY.ordinal() == intValue )
          return alignmentY;
      }
    }
    else if ( type == AlignmentX.class )
    {
      for ( AlignmentX alignmentX : AlignmentX.values() )
      {
        if ( alignmentX.ordinal() == intValue )
          return alignmentX;
      }
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String toStringRepresentation( Object value )
  {
    if ( value == null )
      return null;
    // Values are stored as ordinals, so reordering the enum constants changes what existing files
    // mean.
    if ( AlignmentX.class.isAssignableFrom( value.getClass() ) )
      return String.valueOf( ((AlignmentX) value).ordinal() );
    if ( AlignmentY.class.isAssignableFrom( value.getClass() ) )
      return String.valueOf( ((AlignmentY) value).ordinal() );
    return value.toString();
  }


}
