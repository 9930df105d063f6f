package com.dalrolia.common.core.interfaces;

import java.util.Map;

/**
 * An object that implements this interface knows how to write
 * attributes of its own xml tag.
 *
 *
 */
public interface XmlTagAttributesWritable {
  /**
   * Writes the attributes of the xml tag.
   *
   * @param xmlTagName this XmlTag's name.
   * @param attributes the attributes that will be added to the calling xml tag.
   */
  public void writeXmlTagAttributes(String xmlTagName, Map<String, Object> attributes);
}
