package com.dalrolia.common.core.interfaces;

import com.dalrolia.common.core.xml.XmlDataBinderException;

import org.xml.sax.InputSource;

/**
 * Classes that implements this interface are able to
 * read a specific source to fill their data.
 */
public interface XmlDataReader {

  /**
   * Read the XML source to fill the data.
   * @param inputSource the source to use to fill the data
   * @throws XmlDataBinderException any exception that occured during the read
   */
  public void readXmlData(InputSource inputSource) throws XmlDataBinderException;
}
