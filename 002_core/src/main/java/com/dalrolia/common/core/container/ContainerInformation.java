/*
 * Holds a container's name and version, loaded from an XML file whose root element is "Container".
 * readFile hands this object to XmlUtil.xmlFileToObjects as the target, with schema use switched
 * off. getXmlBinder prepares a binder with the same root element, root object and option.
 */
package com.dalrolia.common.core.container;

import com.dalrolia.common.core.util.xml.XmlUtil;
import com.dalrolia.common.core.xml.XmlDataBinder;
import com.dalrolia.common.core.xml.XmlDataBinderException;

import java.util.HashMap;
import java.util.Map;

public class ContainerInformation
{
  /**
   * Root element name shared by readFile and getXmlBinder.
   */
  private static final String XML_TAG_MAIN = "Container";

  /**
   * Both fields stay null until a setter or a read fills them.
   */
  private       String        name         = null;
  private       String        version      = null;

  private XmlDataBinder getXmlBinder()
  {
    XmlDataBinder binder = new XmlDataBinder();
    binder.setRootNode( XML_TAG_MAIN );
    binder.setRootObject( this );

    // Turns off schema use, matching the option readFile passes.
    Map<String, Boolean> options = new HashMap<String, Boolean>();
    options.put( "UseSchema", new Boolean( false ) );
    binder.activateOptions( options );
    return binder;
  }

  public void readFile( String containerFileName ) throws XmlDataBinderException
  {
    //The options that are used to read from an xml file
    Map<String, Boolean> options = new HashMap<String, Boolean>();
    options.put( "UseSchema",
                 new Boolean( false ) );
    XmlUtil.xmlFileToObjects(XML_TAG_MAIN, containerFileName, this, options);
  }

  /**
   * Returns this unchanged and ignores both arguments.
   */
  public ContainerInformation readXmlTagContainer( final String textNode, final Map<?, ?> map )
  {
    return this;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion( String version )
  {
    this.version = version;
  }
}
