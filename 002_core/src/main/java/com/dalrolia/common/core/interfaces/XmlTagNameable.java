/*
 * Declares one call that takes a tag name and returns a string for writing.
 */
package com.dalrolia.common.core.interfaces;

public interface XmlTagNameable {
	public String writeXmlTagName(String tagName);
}
