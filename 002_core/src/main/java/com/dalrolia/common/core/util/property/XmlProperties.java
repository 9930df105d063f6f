/*
 * Stores string key/value pairs as XmlProperty objects in a Commons Collections FastHashMap keyed
 * by property name, and converts the whole set to and from XML by passing itself to XmlUtil with
 * the XmlProperties tag name and schema. For output, writeXmlTagElements hands every stored
 * XmlProperty to the element list under its key. For input, readXmlTagXmlProperties returns this
 * instance, readXmlTagXmlProperty supplies empty XmlProperty objects, and
 * validateXmlTagXmlProperty files each one under its property name.
 */
package com.dalrolia.common.core.util.property;

import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.interfaces.XmlTagAttributesWritable;
import com.dalrolia.common.core.interfaces.XmlTagElementsWritable;
import com.dalrolia.common.core.interfaces.XmlTagNameable;
import com.dalrolia.common.core.util.xml.XmlUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.FastHashMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XmlProperties implements XmlTagNameable, XmlTagAttributesWritable, XmlTagElementsWritable
{
	private static final Log log=LogFactory.getLog(XmlProperties.class);

	/**
	 * Values are XmlProperty objects, not Strings, so getProperty has to unwrap them.
	 */
	private FastHashMap fhm=new FastHashMap();

	public static final String SCHEMA_NAME = "XmlProperties.xsd";

	public static final String TAG_NAME = "XmlProperties";
	
	public XmlProperties()
	{
		// Slow mode synchronizes every access; fast mode makes reads unsynchronized and has each
		// write work on a cloned map.
		fhm.setFast(false);
	}

	public void setFast(boolean setFast)
	{
		fhm.setFast(setFast);
	}

	public boolean getFast()
	{
		return fhm.getFast();
	}

	public String getProperty(String key)
	{
		// A missing key and a key stored with a null value both give null.
		XmlProperty ps = (XmlProperty)fhm.get(key);
		if (ps != null)
			return ps.getValue();
		return null;
	}

	public void setProperty(String key, String value)
	{
		// A second call with the same key replaces the earlier entry.
		fhm.put(key, new XmlProperty(key,value));
	}
	
	public void clear()
	{
		fhm.clear();
	}

	public String exportXmlString()
	{
		try
		{			
			Map options = null;
			String[] schemas = { SCHEMA_NAME };
			// Any exception is logged and turned into a null result, so callers must check for
			// null.
			return XmlUtil.objectsToXmlString(TAG_NAME, this, schemas, options);
		} catch (Exception e)
		{
			log.error ("Parsing Error : " + e.getMessage());
			return null;
		}  
	}

	public void importXmlString(String xml)
	{
		log.debug("Entered");
		try
		{
			Map options = null;
			// Errors are only logged. Nothing is cleared first, so entries already present stay,
			// and parsed ones with the same key replace them.
			XmlUtil.xmlStringToObjects(TAG_NAME, xml, this, options);
		} catch (Exception e)
		{
			log.error ("Parsing Error : " + e.getMessage());
		}
		log.debug("Left");
	}

	public String toDebugString()
	{
		String s="XmlProperties.toDebugString()\n";
		Set set=fhm.keySet();
		Iterator iter=set.iterator();
		while (iter.hasNext())
		{
			String key=(String) iter.next();
			// Lines come in the map's key iteration order, which depends on the hashes and not on
			// insertion order.
			XmlProperty ps=(XmlProperty) fhm.get(key);
			s=s+ps.toDebugString()+"\n";
		}
		return s;
	}
	
	public Set getAllProperties() {
		// Returns the keys only. Values must be fetched through getProperty.
		return fhm.keySet();
	}
	
	public void writeXmlTagElements(String tagName, NamedObjectList elements)
	{
		Set set=fhm.keySet();
		log.debug("set.size() = "+set.size());
		Iterator iter=set.iterator();
		while (iter.hasNext())
		{
			String key=(String) iter.next();
			log.debug("key = "+key);
			// Each element is the XmlProperty itself, named by its key, so it is written with its
			// own tag and attributes.
			elements.add(key,fhm.get(key));
		}
	}
	
	public String writeXmlTagName(String tagName)
	{
		return TAG_NAME;
	}

	public void writeXmlTagAttributes(String tagName, Map map)
	{
	}

	public XmlProperties readXmlTagXmlProperties(String textNode, Map map)
	{
		log.debug("Entered");
		log.debug("Left");
		// Returning this makes the parsed root element fill this instance rather than a new one.
		return this;
	}
	
	public XmlProperty readXmlTagXmlProperty(String textNode, Map map)
	{
		log.debug("Entered");
		XmlProperty p= new XmlProperty();
		log.debug("Left");
		return p;
	}
	
	public void validateXmlTagXmlProperty(XmlProperty p)
	{
		Object prop=p.getProperty();
		if (prop==null)
		{
			log.debug("Parsing Error : null property is not allowed");
		}
		// The key is taken from the parsed object, not from any outer context. A null name is only
		// logged at debug level, and the put still runs.
		fhm.put(prop,p);
	}
}
