/*
 * Holds one name/value pair that is written as an XmlProperty element with property and value
 * attributes and no child elements. The XmlProperties class stores these objects keyed by their
 * property name.
 */
package com.dalrolia.common.core.util.property;

import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.interfaces.XmlTagAttributesWritable;
import com.dalrolia.common.core.interfaces.XmlTagElementsWritable;
import com.dalrolia.common.core.interfaces.XmlTagNameable;

import java.util.Map;

public class XmlProperty implements XmlTagNameable, XmlTagAttributesWritable, XmlTagElementsWritable
{
	public static final String SCHEMA_NAME = "XmlProperty.xsd";
	
	public static final String TAG_NAME = "XmlProperty";
	
	private String property = null;

	private String value = null;

	public XmlProperty()
	{
		super();
	}

	public XmlProperty(String property, String value)
	{
		super();
		setProperty(property);
		setValue(value);
	}

	public String writeXmlTagName(String tagName)
	{
		return TAG_NAME;
	}

	public void writeXmlTagAttributes(String tagName, Map attributes)
	{
		// Both attributes are always put, so an unset field reaches the map as a null value.
		attributes.put("property", property);
		attributes.put("value", value);
	}
	
	/**
	 * The element has no children, so nothing is added.
	 */
	public void writeXmlTagElements(String tagName, NamedObjectList namedObjectList)
	{
	}

	public String toDebugString()
	{
		// Unset fields print as the text null.
		return  	"Property = "+property+
				" Value = "+value;
	}

	/**
	 * @return Returns the property.
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * @param property The property to set.
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
