package com.dalrolia.common.core.util.property;

import com.dalrolia.common.core.interfaces.XmlTagElementReadable;
import com.dalrolia.common.core.xml.XmlDataBinderException;
import com.dalrolia.common.core.xml.XmlDateTime;
import com.dalrolia.common.core.xml.XmlDateTimeException;
import com.dalrolia.common.core.xml.XmlDuration;
import com.dalrolia.common.core.xml.XmlDurationException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;

/**
 *
 * The XmlConfigProperty class makes it possible to define
 * basic property types like a JAXP SAX parser handler.
 *
 * <P> Each tag holding a text value becomes a property whose key is the
 * root path followed by the dot-separated path of tag names.
 *
 */
public class XmlConfigProperty implements XmlTagElementReadable
{
    /**
     * Contain all the property for a reading config file
     */
    protected Map<String, Object> properties = null;
    /**
     * Contain all the property attributes for a reading config file
     */
    protected Map<String, Map<String,String>> propertyAttributes = null;

    /**
     * The root of all paths for each property
     */
    protected String rootPath = "";

    ////////////////////////////////////////////////////////////////////////////////
    // A SAX PARSER
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * The tag names of the current path.
     */
    private List<String> paths = null;

    /**
     * For each tag read, whether its name was added to the path.
     */
    private List<Boolean> pushedPaths = new ArrayList<Boolean>();

    /**
     * This flag is set when the current tag carried text. The property is recorded only when that
     * tag is validated.
     */
    private boolean doAddProperty = false;
    private String  propertyValue = null;

    /**
     * Does use the first parent tag of the property value (<code>false</code> by default).
     */
    private boolean useFirstParentTag = false;

    /**
     * Le tableau d'attribut de la propriété
     */
    private Map<String,String> attributes  = null;

    public XmlConfigProperty() {
        this("");
    }

    public XmlConfigProperty(String rootPath)
    {
        // A null root path is stored as "", which drops the leading dot from every key.
        setRootPath(rootPath);
        paths = new ArrayList<String>();
        properties = new Hashtable<String, Object>();
        propertyAttributes = new Hashtable<String, Map<String, String>>();

        useFirstParentTag = false;
    }

    /**
     * Reset the state the to initial state - to reuse the object for instance.
     */
    public void resetXmlReader()
    {
        // Collected properties and attributes are kept; only the parse state is cleared.
        paths.clear();
        pushedPaths.clear();

        doAddProperty = false;
        propertyValue = null;

        attributes = null;
    }

    /**
     * Gives the set of keys of the derived configuration
     */
    public Object[] getPropertySet(){
        // Returns a copy of the keys present at call time.
        return properties.keySet().toArray();
    }

    // Define the way to extract the correct path of the new property.
    private void addPathEntry(String parentTagName, String tagName) {
        if (paths.isEmpty()) {
            // With useFirstParentTag, the parent of the first tag becomes the first path element.
            // The tag itself is then added unless its name matches the parent, ignoring case.
            if ((parentTagName.length() > 0)
            && useFirstParentTag) {
                paths.add(parentTagName);
            } else {
                paths.add(tagName);
                pushedPaths.add(Boolean.TRUE);
                return;
            }
        }

        String lastTag = paths.get(paths.size() - 1);
        // A tag with the same name as the previous path entry, ignoring case, is not added again.
        boolean pushed = !lastTag.equalsIgnoreCase(tagName);
        if(pushed) {
            paths.add(tagName);
        }
        pushedPaths.add(pushed);
    }

    // Drops the path entry of the validated tag, if that tag added one.
    private void removePathEntry() {
        boolean pushed = pushedPaths.isEmpty() || pushedPaths.remove(pushedPaths.size() - 1);
        if (pushed) {
            paths.remove(paths.size() - 1);
        }
    }

    // Create the exact name of the property.
    private void addPropertyEntry()
    {
        if(propertyValue == null) {
            return;
        }

        // Example: root "app" and path [server, port] give "app.server.port". An empty root gives
        // "server.port".
        String property = rootPath;
        if(property.length()>0) {
            property = property.concat(".");
        }
        for(int i=0; i<paths.size(); i++){
            property = property.concat(paths.get(i));
            if(i < paths.size()-1) {
                property = property.concat(".");
            }
        }
        // Hashtable refuses null values, so the attribute map must be non-null when a property is
        // recorded. A key seen twice keeps the last value.
        properties.put(property, propertyValue);
        propertyAttributes.put(property, attributes);
    }

    /**
     * A null text marks a container tag, so only its name joins the path. A text value is kept
     * until validateXmlTag records it.
     */
    @Override
    public boolean isXmlTagReadable(String parentTagName, String tagName) {
        // Tags with an empty name are skipped.
        if (tagName.length() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public Object readXmlTag(String parentTagName, String tagName, String text, Map<String, String> attributes) {
        addPathEntry(parentTagName, tagName);
        if (text != null) {
            doAddProperty = true;
            this.propertyValue = text;
            this.attributes = attributes;
            return this;
        }
        return this;
    }

    @Override
    public void validateXmlTag(String parentTagName, String tagName,
                               Object subObject) {
        // Container tags add no property; only their path entry is dropped.
        if (!doAddProperty) {
            removePathEntry();
            return;
        }

        addPropertyEntry();

        // The value, flag and attributes are cleared so the next tag starts without them.
        propertyValue = null;
        doAddProperty = false;
        attributes = null;
        removePathEntry();
    }

    @Override
    public void unValidateXmlTag(String parentTagName, String tagName,
            Object subObject, Throwable e) throws XmlDataBinderException {
    }

    /**
     * Gives the name of the root path of any property searched by the user
     */
    public String getRootPath() {
        return rootPath;
    }

    /**
     * Sets the name of the root path of any property searched by the user
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath == null ? "" : rootPath;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // SAX parsing tool
    // ////////////////////////////////////////////////////////////////////////////
    public String getStringProperty(String property, String defaultValue) {

        Object o = properties.get(property);
        if (o == null) {
            return defaultValue;
        }

        // Values read from XML are text. Typed objects only appear through setProperty, which is
        // why these type checks exist.
        if(o instanceof String) {
            return (String)o;
        }

        return o.toString();
    }

    public int getIntProperty(String property, int defaultValue) {

        Object o = properties.get(property);
        if (o == null) {
            return defaultValue;
        }

        if(o instanceof Integer) {
            return ((Integer)o).intValue();
        }

        // Text that is not an int throws NumberFormatException rather than returning the default.
        return Integer.parseInt(o.toString());
    }

    public long getLongProperty(String property, long defaultValue) {

        Object o = properties.get(property);
        if (o == null) {
            return defaultValue;
        }

        if(o instanceof Long) {
            return ((Long)o).longValue();
        } else if(o instanceof XmlDuration) {
            // A duration is returned as its length in milliseconds.
            return ((XmlDuration)o).getMsDuration();
        }

        return Long.parseLong(o.toString());
    }

    public boolean getBooleanProperty(String property, boolean defaultValue) {

        Object o = properties.get(property);
        if (o == null) {
            return defaultValue;
        }

        if(o instanceof Boolean) {
            return ((Boolean)o).booleanValue();
        }

        // Any text other than "true", in any case, gives false, not the default.
        return Boolean.valueOf(o.toString()).booleanValue();
    }

    public XmlDateTime getXmlDateTimeProperty(String property, XmlDateTime defaultValue) {

        Object o = properties.get(property);
        if (o == null) {
            return defaultValue;
        }
        try
        {
            if(o instanceof XmlDateTime) {
                return (XmlDateTime)o;
            }

            // The text is parsed as an xs:datetime, and a parse failure returns the default.
            return new XmlDateTime("xs:datetime", o.toString());
        }
        catch(XmlDateTimeException e)
        {
            return defaultValue;
        }
    }

    public XmlDuration getXmlDurationProperty(String property, XmlDuration defaultValue) {

        Object o = properties.get(property);
        if (o == null) {
            return defaultValue;
        }
        try
        {
            if(o instanceof XmlDuration) {
                return (XmlDuration)o;
            }
            return new XmlDuration(o.toString());
        }
        catch(XmlDurationException e)
        {
            return defaultValue;
        }
    }

    public Object getProperty(String property, Class<?> cl, Object defaultValue) {

        Object o = properties.get(property);
        if (o == null) {
            return defaultValue;
        }

        Converter converter = ConvertUtils.lookup(cl);
        // ConvertUtils returns null when no converter is registered for the class, and the text is
        // then returned as is.
        if(converter == null) {
            return o.toString();
        }
        return converter.convert(cl, o);
    }

    /**
     * Gives all the attributes of a property.
     * @param property
     */
    public Map<String,String> getPropertyAttributes(String property){
        return propertyAttributes.get(property);
    }
    /**
     * Sets the value of the property and all others attributes.
     * @param property
     */
    public void setProperty(String property, Object value, Map<String,String> attributes){
        if(property == null) {
            throw new IllegalArgumentException("A property should not be null");
        }
        // A null value or attribute map leaves the existing entry unchanged, so a key can have
        // attributes without a value.
        if(value != null) {
            properties.put(property, value);
        }
        if(attributes != null) {
            propertyAttributes.put(property, attributes);
        }
    }

    public boolean isUseFirstParentTag()
    {
        return useFirstParentTag;
    }

    public void setUseFirstParentTag(boolean useFirstParentTag)
    {
        this.useFirstParentTag = useFirstParentTag;
    }
}
