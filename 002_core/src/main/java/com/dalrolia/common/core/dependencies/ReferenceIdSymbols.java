/*
 * Names the ReferenceId xml tag and the three attribute keys that ReferenceId reads from and
 * writes to its attribute map.
 */
package com.dalrolia.common.core.dependencies;

public class ReferenceIdSymbols 
{
    public static final String XML_TAG_MAIN                 = "ReferenceId";
    
    //Attributes
    
    public static final String ATTR_SERVER_ID     = "serverId";
    public static final String ATTR_COMPOSER_OID  = "composerOid";
    public static final String ATTR_QUALIFY_NAME  = "qualifyName";

}
