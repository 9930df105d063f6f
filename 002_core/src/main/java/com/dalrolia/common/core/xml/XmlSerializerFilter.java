package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.util.StringUtil;

import java.util.Map;

/**
 * Applied on the given classes during serialization process
 * 
 * 
 */
public class XmlSerializerFilter
{

	/**
	 * Parent Tag Name
	 */
	private String parentTagName = null;
	/**
	 * Tag Name
	 */
	private String tagName = null;
	/**
	 * Attrbutes Filtering
	 */
	private Map<?, ?> attributeFilter = null;
	/**
	 * Internal attributes monitoring
	 */
	private Map<?, ?> internalAttributes = null;

	/**
	 * Default constructor
	 */
	public XmlSerializerFilter()
	{
		// Every criterion is null, and internalAttributes stays null as well.
		this(null, null, null);
	}

	/**
	 * Complete constructor
	 * 
	 * @param parentTagName
	 *            parent element from the document serializing, shall be set to null to apply to all tagName entries
	 * @param tagName
	 *            serialized element to apply the filters, null if none
	 * @param attributeFilter
	 *            to apply on serialized elements
	 */

	public XmlSerializerFilter(String parentTagName, String tagName, Map<?, ?> attributeFilter)
	{
		// Goes through the setters, so a subclass overriding them also affects construction.
		setParentTagName(parentTagName);
		setTagName(tagName);
		setAttributeFilter(attributeFilter);
	}

	/**
	 * @return attribute field
	 */
	public Map<?, ?> getAttributeFilter()
	{
		return attributeFilter;
	}

	/**
	 * @param attributeFilter
	 *            attribute to set
	 */
	public void setAttributeFilter(Map<?, ?> attributeFilter)
	{
		// The map is held by reference, so later changes made by the caller are seen through this
		// filter.
		this.attributeFilter = attributeFilter;
	}

	/**
	 * @return internal attribute 
	 */
	public Map<?, ?> getInternalAttributes()
	{
		return internalAttributes;
	}

	/**
	 * @param internalAttributes
	 *            internal attribute to set
	 */
	public void setInternalAttributes(Map<?, ?> internalAttributes)
	{
		// The only way to set internalAttributes; no constructor fills it.
		this.internalAttributes = internalAttributes;
	}

	/**
	 * @return the parentTagName assigned to this class filter
	 */
	public String getParentTagName()
	{
		return parentTagName;
	}

	/**
	 * @param parentTagName
	 *            the parentTagName assigned to this class filter
	 */
	public void setParentTagName(String parentTagName)
	{
		this.parentTagName = parentTagName;
	}

	/**
	 * @return the tagName assigned to this class filter
	 */
	public String getTagName()
	{
		return tagName;
	}

	/**
	 * @param tagName
	 *            the tagName assigned to this class filter
	 */
	public void setTagName(String tagName)
	{
		this.tagName = tagName;
	}

	/**
	 * @return text representation
	 */
	public String toString()
	{
		// Reads through the getters, so subclass overrides show in the text. Null maps and names
		// are passed to StringUtil.printString unchanged.
		return StringUtil.printString("tagName", getTagName()) + ", " + StringUtil.printString("parentTagName", getParentTagName())
				+ ", " + StringUtil.printString("attributeFilter", getAttributeFilter()) + ", "
				+ StringUtil.printString("internalAttributes", getInternalAttributes());
	}
}
