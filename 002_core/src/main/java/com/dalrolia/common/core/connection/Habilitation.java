/*
 * Holds an access scope (private, public, group or profile) and its value, and maps them to and
 * from one XML element, with the scope as an attribute and the value as the element text.
 * Constructors default to the Habilitation tag, the public scope and an empty value. readXmlTag
 * reads the scope attribute, defaulting to public, and validates the pair through set. The write
 * methods give back the tag name, the scope attribute and the value as element text.
 */
package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.collection.MapUtil;
import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.interfaces.XmlTagAttributesWritable;
import com.dalrolia.common.core.interfaces.XmlTagElementReadable;
import com.dalrolia.common.core.interfaces.XmlTagElementsWritable;
import com.dalrolia.common.core.interfaces.XmlTagNameable;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.xml.XmlDataBinderException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * Access right scope (private, public, group or profile) with its associated value,
 * readable from and writable to XML.
 */
public class Habilitation implements XmlTagElementReadable, XmlTagElementsWritable, XmlTagNameable,
        XmlTagAttributesWritable, Serializable {
    
    protected static final String DEFAULT_TAG_NAME = "Habilitation";
    
    public static final String SCOPE_ATTRIBUTE_NAME = "scope";

    protected static final String SCOPE_PRIVATE = "private";
    protected static final String SCOPE_PUBLIC = "public";
    protected static final String SCOPE_GROUP = "group";
    protected static final String SCOPE_PROFILE = "profile";
    
    /**
     * Used only in the error message of set.
     */
    protected static final String SCOPE_LIST = SCOPE_PRIVATE + " " + SCOPE_PUBLIC + " " + SCOPE_GROUP + " " + SCOPE_PROFILE;

    /**
     * Scopes that need a non-empty value; public is the only scope missing.
     */
    protected static final String SCOPE_WITH_DATA_LIST = SCOPE_PRIVATE + " " + SCOPE_GROUP + " " + SCOPE_PROFILE;

    protected String mainTagName = null;
    
    protected String rightScope = null;
    
    protected String scopeValue = null;
    
    
    public Habilitation() {
        this(DEFAULT_TAG_NAME);
    }

    public Habilitation(String rightScope, String scopeValue) {
        this(DEFAULT_TAG_NAME, rightScope, scopeValue);
    }

    /**
     * Null tag name is replaced by the default, but scope and value are stored as given without
     * the checks done by set.
     */
    public Habilitation(String mainTagName, String rightScope, String scopeValue) {
        this(mainTagName == null ? DEFAULT_TAG_NAME : mainTagName);
        this.rightScope = rightScope;
        this.scopeValue = scopeValue;
    }

    public Habilitation(String mainTagName) {
        if (mainTagName == null) {
            throw new IllegalArgumentException("mainTagName should not be null : " + StringUtil.printString("mainTagName", mainTagName));
        }
        this.mainTagName = mainTagName;
        this.scopeValue = "";
        this.rightScope = SCOPE_PUBLIC;
    }
    
    public String getScope() {
        return rightScope;
    }
    
    public String getScopeValue() {
        return scopeValue;
    }
    
    public String getMainTagName() {
        return mainTagName;
    }

    public void setMainTagName(String mainTagName) {
        this.mainTagName = mainTagName;
    }

    /**
     * Rejects any scope outside the four known ones. Example: set("public", "x") stores an empty
     * value, while set("group", "") throws.
     */
    public void set(String rightScope, String scopeValue) {
        if (!Arrays.asList(SCOPE_PRIVATE, SCOPE_PUBLIC, SCOPE_GROUP, SCOPE_PROFILE).contains(rightScope)) {
            throw new IllegalArgumentException("Invalid parameter scope '" + rightScope + "' scope should be in : " + SCOPE_LIST);
        }
        
        this.rightScope = rightScope;

        // Substring test on the space-separated list; since the scope was checked above, only
        // public fails it, because "public" is not contained in "private group profile".
        if (SCOPE_WITH_DATA_LIST.indexOf(rightScope) < 0) {
            this.scopeValue = "";
        } else {
            // A null value for a scope that needs data fails here with a NullPointerException, not
            // an IllegalArgumentException.
            if (scopeValue.length() == 0) {
                throw new IllegalArgumentException("Invalid parameter data '" + scopeValue + "' data should not be empty for scope in : " + SCOPE_WITH_DATA_LIST);
            }
            this.scopeValue = scopeValue;
        }
    }

    @Override
    public Object readXmlTag(String parentTagName, String tagName, String text, Map attributes) {
        // Tag name is matched ignoring case; any other tag returns null and leaves this object
        // unchanged.
        if (tagName.equalsIgnoreCase(mainTagName)) {
            String attr = MapUtil.getString(attributes, SCOPE_ATTRIBUTE_NAME, SCOPE_PUBLIC, true);
            set(attr, text);
            return this;
        }
        return null;
    }

    @Override
    public boolean isXmlTagReadable(String parentTagName, String tagName) {
        // Accepts every tag; readXmlTag itself filters on the tag name.
        return true;
    }

    @Override
    public void validateXmlTag(String parentTagName, String tagName, Object subObject) {
    }

    @Override
    public void unValidateXmlTag(String parentTagName, String tagName, Object subObject, Throwable e) throws XmlDataBinderException {
    }

    @Override
    public void writeXmlTagElements(String tagName, NamedObjectList namedObjectList) {
        // An empty value, as for public scope, writes no text; otherwise the value is added with a
        // null name.
        if (scopeValue.length() > 0) {
            namedObjectList.add(null, scopeValue);
        }
    }

    @Override
    public String writeXmlTagName(String tagName) {
        // Null tag name falls back to mainTagName.
        if (tagName == null) {
            return mainTagName;
        } else {
            return tagName;
        }
    }

    @Override
    public void writeXmlTagAttributes(String tagName, Map map) {
        // Scope attribute is written for every scope, public included.
        map.put(SCOPE_ATTRIBUTE_NAME, rightScope);
    }

}
