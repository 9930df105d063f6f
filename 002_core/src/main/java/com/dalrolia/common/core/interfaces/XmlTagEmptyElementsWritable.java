package com.dalrolia.common.core.interfaces;

/**
 * An object that implements this interface may not contain a valid xml tag.
 * 
 */
public interface XmlTagEmptyElementsWritable {
}
