package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.interfaces.XmlTagElementReadable;
import com.dalrolia.common.core.interfaces.XmlTagElementsWritable;
import com.dalrolia.common.core.interfaces.XmlTagNameable;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.xml.XmlDataBinderException;

import java.io.Serializable;
import java.util.Map;

/**
 * An object class represents the access through an url.
 */
public class URLNetworkAccess implements XmlTagElementReadable, XmlTagElementsWritable, XmlTagNameable, Serializable {
	
	/**
	 * Version number for serialization.
	 */
	private static final long serialVersionUID = 946229017246655032L;

	/**
	 * The default XML tag name used to store this url network access.
	 */
	protected static final String DEFAULT_TAG_NAME = "UrlNetworkAccess";

	/**
	 * The XML tag name to store the url.
	 */
	protected static final String XML_TAG_URL = "url";

	/**
	 * The XML tag used for storing the data represented by this object class.
	 */
	protected String mainTagName = null;

	/**
	 * The url to access.
	 */
	protected String url = null;

	/**
	 * Create a url network access with default main tag name (this is equivalent to use URLNetworkAccess(getDefaultTagName())).
	 */
	public URLNetworkAccess() {
		// Same as calling the one-argument constructor with DEFAULT_TAG_NAME, so the null check
		// there never fails on this path.
		this(DEFAULT_TAG_NAME);
	}

	/**
	 * Create a url network access with specific main tag.
	 * 
	 * @param mainTagName the XML tag name for the main url tag name.
	 */
	public URLNetworkAccess(String mainTagName){
		if (mainTagName == null){
			throw new IllegalArgumentException("mainTagName should not be null : " + StringUtil.printString("mainTagName", mainTagName));
		}
		this.mainTagName = mainTagName;
	}

	/**
	 * Returns the mainTagName variable.
	 * @return the mainTagName variable.
	 */
	public String getMainTagName() {
		return mainTagName;
	}

	/**
	 * Assigns a value to the mainTagName variable.
	 * @param mainTagName the XML tag name for the main url tag name.
	 */
	public void setMainTagName(String mainTagName) {
		this.mainTagName = mainTagName;
	}

	/**
	 * Returns the url variable.
	 * @return the url variable, null if it is not set.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Assigns a value to the url variable.
	 * @param url the url to access.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Get the default tag name used to store a url network access as an XML tag.
	 * 
	 * @return the default tag name for a url network access.
	 */
	static public String getDefaultTagName() {
		return DEFAULT_TAG_NAME;
	}

	@Override
	public Object readXmlTag(String parentTagName, String tagName, String text, Map<String, String> attributes) {
		// The main tag is matched first and ignoring case, so a main tag name of "url" would hide
		// the url branch below. With a null main tag name, set through setMainTagName, this test
		// is never true.
		if (tagName.equalsIgnoreCase(this.mainTagName)){
			return this;
		}
		/* Main child elements */
		else if (tagName.equalsIgnoreCase(XML_TAG_URL)){
			// The element text is kept unchanged, and a later url element replaces an earlier one.
			this.url = text;

			return this;
		}
		else {
			// Any other tag gives null.
			return null;
		}
	}

	@Override
	public boolean isXmlTagReadable(String parentTagName, String tagName) {
		// Any tag accepted
		return true;
	}

	@Override
	public void validateXmlTag(String parentTagName, String tagName, Object subObject) {
		/* Nothing to do here for the moment */
	}

	@Override
	public void unValidateXmlTag(String parentTagName, String tagName, Object subObject, Throwable e) throws XmlDataBinderException {
		/* Nothing to do here for the moment */
	}

	@Override
	public void writeXmlTagElements(String tagName, NamedObjectList namedObjectList) {
		/* Main elements */
		if (this.url != null){
			// A null url writes no url element, so reading the output back leaves url null.
			namedObjectList.add(XML_TAG_URL, this.url);
		}
	}

	@Override
	public String writeXmlTagName(String tagName) {
		// A null tagName falls back to the main tag name, which can itself be null after
		// setMainTagName(null).
		if (tagName == null){
			return this.mainTagName;
		}
		else {
			return tagName;
		}
	}
}
