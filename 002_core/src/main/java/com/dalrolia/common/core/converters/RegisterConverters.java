package com.dalrolia.common.core.converters;

import com.dalrolia.common.core.xml.XmlCrypter;
import com.dalrolia.common.core.xml.XmlDateTime;
import com.dalrolia.common.core.xml.XmlDuration;

import java.awt.HeadlessException;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The <code>RegisterConverters</code> is a Converters Register.
 * <p/>
 * This class contains the registration of all the common converters.<br>
 * The converters contained in the class ConverterUtils are declared here.
 *
 * @see Converter
 * @see ConvertUtils
 */
public final class RegisterConverters
{
  /**
   * the logger
   */
  private static final Log log = LogFactory.getLog( RegisterConverters.class );

  /**
   * flag specifying if the Color and Font converters are enabled
   */
  private static boolean colorFontEnabled = false;

  /**
   * Runs the registrations once, when the class is first initialized; calling register again
   * replaces the converters held for the same classes.
   */
  static
  {
    register();
  }

  /**
   * make the registrations
   */
  public static void register()
  {
    Converter c;
    // register xml type
    c = new XmlDateTimeConverter();
    ConvertUtils.register( c, XmlDateTime.class );
    c = new XmlDurationConverter();
    ConvertUtils.register( c, XmlDuration.class );
    c = new XmlCrypterConverter();
    ConvertUtils.register( c, XmlCrypter.class );

    // register Color and Font
    try
    {
      // These converters use their built-in defaults (white, SansSerif plain 10) instead of
      // throwing on unreadable input.
      c = new ColorConverter( true );
      ConvertUtils.register( c, java.awt.Color.class );
      c = new ColorConverter( true );
      ConvertUtils.register( c, ColorUIResource.class );
      c = new FontConverter( true );
      ConvertUtils.register( c, java.awt.Font.class );
      c = new FontConverter( true );
      ConvertUtils.register( c, FontUIResource.class );
      // Set only after all four registrations succeed; if one throws, the flag stays false while
      // the converters registered before the failure remain in place.
      colorFontEnabled = true;
    }
    catch ( HeadlessException he )
    {
      log.warn( "Cannot initialize Color and font converter due to an headless Exception" );
      log.warn( "In the case of computer doesnot have screen device, use JVM Option '-Djava.awt.headless=true' to avoid this warning." );
      colorFontEnabled = false;
    }
    catch ( Exception e )
    {
      log.warn( "Cannot initialize Color and font converter due to an unexpected Exception", e );
      log.warn( "In the case of computer doesnot have screen device, use JVM Option '-Djava.awt.headless=true' to avoid this warning." );
      colorFontEnabled = false;
    }
    if ( ! colorFontEnabled )
    {

    }

    // register Numbers classes
    c = new NumberConverter();
    // One shared NumberConverter serves every wrapper type and Number itself; only wrapper classes
    // are registered here, not primitives.
    ConvertUtils.register( c, java.lang.Number.class );
    ConvertUtils.register( c, java.lang.Integer.class );
    ConvertUtils.register( c, java.lang.Byte.class );
    ConvertUtils.register( c, java.lang.Double.class );
    ConvertUtils.register( c, java.lang.Float.class );
    ConvertUtils.register( c, java.lang.Integer.class );
    ConvertUtils.register( c, java.lang.Long.class );
    ConvertUtils.register( c, java.lang.Short.class );

    // DataTable
    c = new DataTableConverter();
    ConvertUtils.register( c, com.dalrolia.common.core.collection.DataTable.class );


    // Specific Enum Converter
    c = new AlignmentConverter();
    // Both alignment enums share one converter, which picks the enum by the requested type.
    ConvertUtils.register( c, com.dalrolia.common.core.enumeration.AlignmentX.class );
    ConvertUtils.register( c, com.dalrolia.common.core.enumeration.AlignmentY.class );


  }

  /**
   * indicates weither color/font converters are initialized
   *
   * @return true if the color/font converters are enabled
   */
  public static synchronized boolean isColorFontConvertersEnabled()
  {
    return colorFontEnabled;
  }

}
