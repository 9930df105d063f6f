package com.dalrolia.common.core.interfaces;

import java.util.Map;

public interface XmlTagAttributeReadMapper {

  /**
   * Returns the value to use for the attribute; attributes and context are raw maps.
   */
  public Object getMappedValue(String attributeName, Object xmlAttributeValue,Map attributes, Map context);

  /**
   * Test if mapped result must be reported to DOM
   * Should be true for simple mapper.
   * Should be false for mapper which create several new attributes to avoid that only one is mapped.
   */
  public boolean reportChangesToDOM();
}
