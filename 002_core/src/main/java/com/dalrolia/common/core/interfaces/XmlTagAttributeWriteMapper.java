package com.dalrolia.common.core.interfaces;

import org.w3c.dom.Document;

/**
 *
 * Allow to modify xml attributes before writing.
 *
 */
public interface XmlTagAttributeWriteMapper {

	/**
	 * Modify the DOM document.
	 * @param aDocument the document to modify.
	 *
	 * @return true if something was changed into the document, false if not.
	 */
	public boolean mapAttributes( Document aDocument );

}
