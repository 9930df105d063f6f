package com.dalrolia.common.core.dependencies;

import com.dalrolia.common.core.interfaces.XmlTagAttributesWritable;

import java.util.Map;

/**
 * Reference to an object kept in a file: its type, file name, name and id. The four values are
 * written as attributes of the object's tag and read back by the binder through the setters.
 */
public class ObjectReference implements XmlTagAttributesWritable
{
    private String type     = null;
    private String fileName = null;
    private String name     = null;
    private String id       = null;

    public ObjectReference()
    {
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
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
     * Null values are not written.
     */
    public void writeXmlTagAttributes(String tagName, Map map)
    {
        map.put("type", type);
        map.put("fileName", fileName);
        map.put(ObjectAttributeSymbols.NAME, name);
        map.put(ObjectAttributeSymbols.ID, id);
    }
}
