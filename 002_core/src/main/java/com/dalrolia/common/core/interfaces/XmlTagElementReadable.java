package com.dalrolia.common.core.interfaces;

import com.dalrolia.common.core.xml.XmlDataBinderException;

import java.util.Map;

/**
 * An object that implements this interface knows how
 * to read its own xml tag element.
 *
 *
 */
public interface XmlTagElementReadable {
  /**
   * Reads the xml tag.
   *
   * @param xmlTagName this XmlTag's name.
   * @param category the current category (null if no category).
   * @param elementName the element's name.
   * @param attributes this element's attributes.
   * @return the element's value.
   */
  public Object readXmlTag(String xmlTagName,String category, String elementName, Map<String, String> attributes );

  /**
   * Indicates whether this xml tag's value read by the databinding must be stored
   * or not.
   *
   * @param xmlTagName this XmlTag's name.
   * @param category the current category (null if no category).
   * @return <code>true</code> if the value of this xml tag must be stored.
   */
  public boolean isXmlTagReadable(String xmlTagName,String category);

  /**
   * Validate the current tag value. This method is called before actually storing the value.
   *
   * @param xmlTagName the current tag name.
   * @param xmlTagCategory the current category (null if no category).
   * @param value the current value of the pending tag.
   * @throws XmlDataBinderException if a validation error occur.
   */
  public void validateXmlTag(String xmlTagName,String xmlTagCategory,Object value) throws XmlDataBinderException;

  /**
   * Unvalidate the current tag value. This method is called after storing the value if an exception has occured.
   *
   * @param xmlTagName the current tag name.
   * @param xmlTagCategory the current category (null if no category).
   * @param value the current value of the pending tag.
   * @param exception the exception that occurred.
   * @throws XmlDataBinderException if a validation error occur.
   */
  public void unValidateXmlTag(String xmlTagName, String xmlTagCategory, Object value, Throwable exception)
          throws XmlDataBinderException;
}
