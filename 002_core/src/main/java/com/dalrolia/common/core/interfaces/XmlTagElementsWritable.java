package com.dalrolia.common.core.interfaces;

/**
 * An object that implements this interface knows how to write
 * the elements of its own xml tag.
 *
 *
 */
public interface XmlTagElementsWritable {
  /**
   * Writes the elements of the xml tag.
   *
   * @param xmlTagName this XmlTag's name.
   * @param elements the elements of this NamedObjectList.
   */
  public void writeXmlTagElements(String xmlTagName, NamedObjectList elements);
}
