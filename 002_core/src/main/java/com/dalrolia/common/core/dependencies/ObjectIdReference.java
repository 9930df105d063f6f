/*
 * Holds a reference to an object by id, alias, name and last modification time, and converts it to
 * and from xml under a tag name set at construction. On reading, the tag with that name supplies
 * id and alias as attributes, and nested name and lastModified elements supply the rest. On
 * writing, id goes out as an attribute, while name and lastModified go out as elements.
 * lastModified is kept as an xs:datetime XmlDateTime and exposed as its xml string.
 */
package com.dalrolia.common.core.dependencies;

import com.dalrolia.common.core.collection.MapUtil;
import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.interfaces.ObjectIdReferenceInterface;
import com.dalrolia.common.core.interfaces.XmlTagAttributesWritable;
import com.dalrolia.common.core.interfaces.XmlTagElementReadable;
import com.dalrolia.common.core.interfaces.XmlTagElementsWritable;
import com.dalrolia.common.core.interfaces.XmlTagNameable;
import com.dalrolia.common.core.xml.XmlDataBinderException;
import com.dalrolia.common.core.xml.XmlDataBinderUncheckedException;
import com.dalrolia.common.core.xml.XmlDateTime;
import com.dalrolia.common.core.xml.XmlDateTimeException;

import java.util.Calendar;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reference to an object by id, alias, name and last modification date,
 * read from and written to xml under a configurable tag name
 */
public class ObjectIdReference implements XmlTagElementReadable, 
                                          XmlTagElementsWritable, 
                                          XmlTagNameable,
                                          XmlTagAttributesWritable,
                                          ObjectIdReferenceInterface
{
    private static final Log log         = LogFactory.getLog(ObjectIdReference.class);

    /**
     * Separator that getLogicalName uses to strip the qualifying prefix from name.
     */
    private static String QUALIFIED_NAME_SEPARATOR = ".";
    
    /**
     * Tag this reference is read from and written to; readXmlTag compares incoming tag names
     * against it.
     */
    private String xmlTagName       = null;
    private String name             = null;
    private XmlDateTime lastModified = null;
    private String id               = null;
    private String alias            = null;
    
    public ObjectIdReference(String xmlTagName)
    {
        setXmlTagName(xmlTagName);
    }
    
    public String getId()
    {
        return id;
    }
    public void setId(String id)
    {
        this.id = id;
    }
    
    
    /**
     * Null when no date has been set or read; writeXmlTagElements passes that null on for the
     * lastModified element.
     */
    public String getXmlLastModified()
    {
        return lastModified == null ? null : lastModified.toXmlString();
    }

    public void setLastModified(XmlDateTime lastModified)
    {
        this.lastModified = lastModified;
    }
    
    /**
     * Replaces any existing value with a new xs:datetime built from the calendar.
     */
    public void setLastModified(Calendar cal)
    {
        lastModified = new XmlDateTime();
        
        // From the calendar creates a XML date
        lastModified.fromCalendar("xs:datetime", cal);        
    }

    public String getName()
    {
        return name;
    }
    
    public void setName( String nm )
    {
        name = nm;
    }

    public String getXmlTagName()
    {
        return xmlTagName;
    }

    public void setXmlTagName(String tagName)
    {
        xmlTagName = tagName;
        
    }
    
    /**
     * Accepts every tag; readXmlTag decides which ones carry data.
     */
    public boolean isXmlTagReadable(String parentTagName, String tagName)
    {
        return true;
    }

    public Object readXmlTag(String parentTagName, String tagName, String text,
            Map<String, String> attributes)
    {
        // This check runs first, so the reference's own tag wins over the name and lastModified
        // checks below; id and alias come from its attributes, and this object is returned as the
        // object for the tag.
        if(tagName.equals(xmlTagName))
        {
              id    = MapUtil.getString(attributes, ObjectAttributeSymbols.ID, null,true);
              alias = MapUtil.getString(attributes, ObjectAttributeSymbols.ALIAS, null,true);
            return this;
        }
        
        if(tagName.equals(ObjectAttributeSymbols.NAME))
        {
            setName(text);
            return null;
        }
        
        // A date that cannot be parsed as xs:datetime is logged and rethrown as
        // XmlDataBinderUncheckedException instead of being ignored.
        if(tagName.equals(ObjectAttributeSymbols.LAST_MODIFIED))
        {
            try
            {
                
                lastModified = new XmlDateTime("xs:datetime", text, false);
                return null; //no subobject
            } 
            catch (XmlDateTimeException e)
            {
                String error = "Impossible to get Designer Object Attribute for tag " + tagName;
                log.error(error, e);
                throw new XmlDataBinderUncheckedException(error,e);
            }
        }
        
        // Any other tag is ignored and yields no sub object.
        return null; //no subobject
    }

    public void unValidateXmlTag(String parentTagName, String tagName, Object subObject, Throwable e) throws XmlDataBinderException
    {
    }

    public void validateXmlTag(String parentTagName, String tagName, Object subObject) throws XmlDataBinderException
    {
    }

    public void writeXmlTagElements(String tagName, NamedObjectList namedObjectList)
    {
        namedObjectList.add(ObjectAttributeSymbols.NAME, getName());
        namedObjectList.add(ObjectAttributeSymbols.LAST_MODIFIED, getXmlLastModified());  
    }

    /**
     * A tag name from the caller overrides the configured one; null falls back to the configured
     * name.
     */
    public String writeXmlTagName(String tagName)
    {
        if(tagName == null)
        {
            return getXmlTagName();
        }
        else
            return tagName;
    }

    /**
     * Only id is put in the attribute map; alias is read by readXmlTag but is not written here.
     */
    public void writeXmlTagAttributes(String tagName, Map map)
    {
        map.put(ObjectAttributeSymbols.ID, getId());
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }
    /**
     * Returns the part after the last dot. Example: Folder1.Folder2.Key1 gives Key1; for a name
     * without a dot, lastIndexOf gives -1, so the whole name is returned. name must be set, or a
     * NullPointerException follows.
     */
    public String getLogicalName()
    {
        return name.substring(name.lastIndexOf(QUALIFIED_NAME_SEPARATOR) + 1, name.length());
    }
}
