/*
 * String keys used as xml tag and attribute names; ObjectIdReference reads and writes id, alias,
 * name and lastModified with them.
 */
package com.dalrolia.common.core.dependencies;

public class ObjectAttributeSymbols
{
    public static final String ALIAS         = "alias";
    public static final String ID            = "id";
    public static final String NAME          = "name";
    public static final String XML_VERSION   = "xmlVersion";
    public static final String LAST_MODIFIED = "lastModified";
    public static final String LABEL         = "label";
}
