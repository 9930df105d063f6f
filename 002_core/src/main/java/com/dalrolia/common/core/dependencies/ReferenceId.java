/*
 * Identifies an object either by a positive server id or, failing that, by its qualify name;
 * composerOid is carried along but plays no part in equality, hashing or ordering. Instances are
 * built from an xml attribute map or directly, and are written back as three attributes. equals
 * and compareTo compare server ids only when both sides have a valid one, and otherwise compare
 * qualify names; hashCode uses the server id whenever this side has a valid one.
 */
package com.dalrolia.common.core.dependencies;

import com.dalrolia.common.core.collection.MapUtil;
import com.dalrolia.common.core.interfaces.XmlTagAttributesWritable;
import com.dalrolia.common.core.interfaces.XmlTagEmptyElementsWritable;

import java.util.Map;

/**
 * ReferenceId identifies an object, together with its composerOid,
 * either by a valid server id (greater than NO_SERVER_ID)
 * or otherwise by its qualify name, a string with folders and a name,
 * for example Folder1.Folder2.Key1
 */
public class ReferenceId implements XmlTagAttributesWritable, XmlTagEmptyElementsWritable, Comparable<Object>
{
    public static final int UNKNOWN_SERVER_ID = -1; 
    public static final int NO_SERVER_ID      = 0;
    
    /**
     * Defaults to UNKNOWN_SERVER_ID (-1); both -1 and NO_SERVER_ID (0) count as no valid id.
     */
    private int    serverId    = UNKNOWN_SERVER_ID;  //used when greater than NO_SERVER_ID
    private String composerOid = null;          
    private String qualifyName = null;               //used when there is no valid server id

    /**
     * Cached hash for the qualify-name case; 0 means not yet computed.
     */
    private int hashCode = 0;
    
    public ReferenceId()
    {
    }
    
    public ReferenceId(Map<String, String> map)
    {
         // UNKNOWN_SERVER_ID is passed as the default for a missing serverId attribute.
         serverId    = MapUtil.getInt(map,ReferenceIdSymbols.ATTR_SERVER_ID, UNKNOWN_SERVER_ID);
         composerOid = MapUtil.getString(map,ReferenceIdSymbols.ATTR_COMPOSER_OID, null,true);
         qualifyName = MapUtil.getString(map,ReferenceIdSymbols.ATTR_QUALIFY_NAME, null,true);
    }
    
    public ReferenceId(int serverId, String composerOid, String  QualifyName)
    {
        this.composerOid = composerOid;
        this.serverId    = serverId;
        this.qualifyName = QualifyName;
    }

    public void writeXmlTagAttributes(String tagName, Map map)
    {
        map.put(ReferenceIdSymbols.ATTR_QUALIFY_NAME, getQualifyName());
        map.put(ReferenceIdSymbols.ATTR_COMPOSER_OID, getComposerOid());
        // The server id is always written, even when it is -1 or 0.
        map.put(ReferenceIdSymbols.ATTR_SERVER_ID, new Integer(getServerId()));
    }

    public String getComposerOid()
    {
        return composerOid;
    }

    public void setComposerOid(String composerOid)
    {
        this.composerOid = composerOid;
    }

    public int getServerId()
    {
        return serverId;
    }

    public void setServerId(int serverId)
    {
        this.serverId = serverId;
    }

    public String getQualifyName()
    {
        return qualifyName;
    }

    public void setQualifyName(String qualifyName)
    {
        this.qualifyName = qualifyName;
    }
    
    public boolean isValidServerId()
    {
        // Only strictly positive ids are valid.
        return (serverId > NO_SERVER_ID);
    }
    
    public boolean isValidQualifyName()
    {
        if (qualifyName == null)
            return false;
        if (qualifyName.length() == 0)
            return false;
        return true;
    }
    
    public boolean isValidComposerOid()
    {
        if (composerOid == null)
            return false;
        if (composerOid.length() == 0)
            return false;
        return true;
    }

    
    public int hashCode()
    {
        // A positive server id hashes to its low eight bits and is recomputed on each call, for
        // example 300 & 0xFF = 44. Otherwise the hash is 1 plus the qualify name's hash masked to
        // bits 8 to 23, so it is at least 1 and is cached; a null name gives 1.
        if (hashCode != 0)
            return hashCode;
        
        if(serverId > NO_SERVER_ID)
        {
            return serverId & 0xFF;
        }
        else
        {
            hashCode = 1;
            if (qualifyName != null)
            {
                hashCode = hashCode + ( qualifyName.hashCode() & 0xFFFF00 );
            }
            return hashCode;
        }
    }
    
    
    public boolean equals(Object  aKey)
    {
        if (this == aKey)
        {
            return true;
        }

        if(aKey instanceof ReferenceId == false)
        {
            return false;
        }
        
        ReferenceId ref = (ReferenceId) aKey;

        // The ids decide only when both are valid; if either side lacks one, the qualify names
        // decide, and a null name equals only another null.
        if(ref.serverId > NO_SERVER_ID && serverId > NO_SERVER_ID)
        {
            return (ref.serverId == serverId);
        }
        else
        {
            return  (compareString(qualifyName, ref.qualifyName) == 0);
        }
    }

    private   int compareString(String first, String second)
    {
        // Null sorts after any non-null string, and two nulls compare as equal.
        if(first == null)
        {
            return (second == null) ? 0 : 1;
        }
        else if(second == null)
        {
            return -1;
        }
        return first.compareTo(second);
    }
    
    public int compareTo(Object   other)
    {
        if (this == other)
        {
            return 0;
        }
        
        if(other instanceof ReferenceId == false)
        {
            // Anything that is not a ReferenceId makes this object compare as greater.
            return 1;
        }
        ReferenceId ref = (ReferenceId) other;
        if(ref.serverId > NO_SERVER_ID && serverId > NO_SERVER_ID)
        {
            // Both ids are positive, so the difference cannot overflow, and the larger id sorts
            // first: with 5 here and 9 in the other object the result is 4, so this object sorts
            // after it.
            return (ref.serverId - serverId);
        }
        else
        {
            return (compareString(qualifyName, ref.qualifyName));
        }
    }
}
