package com.dalrolia.common.core.converters;

import com.dalrolia.common.core.collection.DataTable;
import com.dalrolia.common.core.interfaces.StringRepresentable;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * The DataTableConverter is a Converter (converter between representations)
 * of a DataTable, from his object version to his String representation (primitive version).
 *
 * @see com.dalrolia.common.core.collection.DataTable
 */
public class DataTableConverter implements Converter, StringRepresentable
{

  /**
   * the internal default value
   */
  private Object defaultValue;
  /**
   * the internal flag (if the default value has to be used)
   */
  private boolean useDefault;

  /**
   * create a Converter without default value (will cause failure to unsupported value)
   */
  public DataTableConverter()
  {
    defaultValue = null;
    useDefault = false;
  }

  /**
   * create a Converter with a specified default value
   *
   * @param defaultValue the value to be used on failure during conversion
   */
  public DataTableConverter( Object defaultValue )
  {
    this.defaultValue = defaultValue;
    useDefault = true;
  }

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
    // A DataTable is returned as is and a String is parsed into a new DataTable. The default only
    // covers null; any other type throws ConversionException even when a default is set.
    if ( value instanceof DataTable )
      return value;
    else if ( value instanceof String )
      return new DataTable( (String) value, true );
    else
      throw new ConversionException( "Invalid value: " + value );
  }

  /**
   * {@inheritDoc}
   */
  public String toStringRepresentation( Object value )
  {
    if ( value == null )
      return null;
    // Subclasses of DataTable are also written through getStringValue; anything else falls back to
    // toString.
    if ( DataTable.class.isAssignableFrom( value.getClass() ) )
      return ( (DataTable) value ).getStringValue();
    return value.toString();
  }

}
