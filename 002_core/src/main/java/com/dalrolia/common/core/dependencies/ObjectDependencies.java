/*
 * Keeps a tree of dependency nodes and maps it to and from xml. A main object, made by the public
 * constructor, accepts only root children through addRootObject, while every other node accepts
 * only plain children through addObject. While reading, the readXmlTag methods serve as callbacks
 * and return either this node or a new child. On writing, writeXmlTagElements lists the children
 * as RootObject under the ObjectDependencies tag and as Object elsewhere. getImportMap flattens
 * the whole tree below a node into lists grouped by type.
 */
package com.dalrolia.common.core.dependencies;

import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.interfaces.XmlTagElementsWritable;
import com.dalrolia.common.core.interfaces.XmlTagNameable;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.xml.XmlDataBinder;
import com.dalrolia.common.core.xml.XmlDataBinderException;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Xml object manage the dependencies between objects
 */

public class ObjectDependencies extends ObjectReference implements XmlTagNameable, XmlTagElementsWritable 
{
    /**
     * Direct child nodes in insertion order; never null, since both constructors create the list.
     */
    private List<ObjectDependencies> children          = null;
    //only the main object accepts root objects as children
    private boolean mainObject        = false;
    //set for objects created as RootObject children of the main object
    private boolean rootObject        = false;  
    
    /**
     * Builds the main object, the only kind of node that may hold root objects.
     */
    public ObjectDependencies()
    {
        children     = new ArrayList<ObjectDependencies>();
        mainObject   = true;
    }
    
    /**
     * Used only by add; mainObject stays false, so a node built here can never take root children.
     */
    private ObjectDependencies(boolean root)
    {
        children     = new ArrayList<ObjectDependencies>();
        rootObject   = root;
    }
    
    /**
     * Enforces the tree shape: root children only under the main object, plain children only
     * elsewhere. Example: addObject on the main object throws InvalidParameterException, and so
     * does addRootObject on any other node. The new node is appended and returned so the caller
     * can fill it in.
     */
    private ObjectDependencies add(boolean root)
    {
        if(root && !mainObject)
        {
            throw new InvalidParameterException("Only mainObject accept root Object as child");
        }
        if(!root && mainObject)
        {
            throw new InvalidParameterException("MainObject accepts only root Object as child");
        }
        
        ObjectDependencies node = new ObjectDependencies(root);
        children.add(node);
        return node;
    }

    public ObjectDependencies addRootObject()
    {
        return add(true);  //root
    }
    
    public ObjectDependencies addObject()
    {
        return add(false);  //not root
    }
    
    /**
     * Removes the first child equal to the argument; the list is left unchanged when none matches.
     */
    public void removeDependency(ObjectDependencies objectDependency)
    {
        children.remove(objectDependency);
    }
        
    /**
     * Appends the node as given, without the main/root checks that add applies.
     */
    public void addDependency(ObjectDependencies objectDependency)
    {
        children.add(objectDependency);
    }
    
    /**
     * The new node goes to the end of the list, not to the old node's position, and it is added
     * even if the old node was not found.
     */
    public void replaceDependency(ObjectDependencies oldDependency, ObjectDependencies newDependency)
    {
        removeDependency(oldDependency);
        addDependency(newDependency);
    }
    
  //xml parsing methods-----------------------------------------------------------------------------------------------
    
    //callback when reading the ObjectDependencies tag (main object)
    public ObjectDependencies readXmlTagObjectDependencies(String text, Map<?,?> attributes)
    {
        // Returns the node itself, so the main tag maps onto this existing object rather than onto
        // a new one.
        return this;
    }
    
    //callback when reading a RootObject tag
    public ObjectDependencies readXmlTagRootObject(String text, Map<?,?> attributes)
    {
        // Each RootObject tag creates a new root child; on a node that is not the main object, add
        // throws.
        return addRootObject();
    }

    //callback when reading an Object tag
    public ObjectDependencies readXmlTagObject(String text, Map<?,?> attributes)
    {
        // Each Object tag creates a plain child; on the main object, add throws.
        return addObject();
    }

   
    public String writeXmlTagName(String tagName)
    {
        // A null tag name is treated as the document root, so the default ObjectDependencies tag
        // is used.
        if(tagName == null)
        {
            return "ObjectDependencies";
        }
        else
            return tagName;
    }
    
    public void writeXmlTagElements(String tagName, NamedObjectList namedObjectList)
    {
        //objects : root or children
        String subTagName;
        // Only the children of the element written under the ObjectDependencies tag become
        // RootObject elements; every deeper level becomes Object, which mirrors the read
        // callbacks.
        if(tagName.equals("ObjectDependencies"))
        {
            subTagName = "RootObject";
        }
        else
        {
            subTagName = "Object";
        }
        
        for(int i = 0; i < children.size(); i++)
        {
            ObjectDependencies node = children.get(i);
            // Each child is handed on with its sub tag name, so its own children are written the
            // same way in turn.
            namedObjectList.add(subTagName, node);
        }
    }
    
  //end of xml parsing methods-----------------------------------------------------------------------------------------------
    
    public List<ObjectDependencies> getChildreen()
    {
        return children;
    }

    /**
     * Collects every descendant, but not this node itself, into lists keyed by getType(). Example:
     * a main object with root A of type T, where A holds B of type T and C of type U, gives T ->
     * [A, B] and U -> [C].
     */
    public Map<String, List<ObjectDependencies>> getImportMap()
    {
        Map<String, List<ObjectDependencies>> importMap = new HashMap<String, List<ObjectDependencies>>();
        populateImportMap(importMap);
        return importMap;
    }
    
    private void populateImportMap(Map<String, List<ObjectDependencies>> importMap)
    {
        List<ObjectDependencies> objects;
        ObjectDependencies  node;
        
        // Depth first: a node is listed before its own children, so each list keeps tree order.
        for(int i = 0; i < children.size(); i++)
        {
            node = children.get(i);
            {
                objects = importMap.get(node.getType());
                
                if(objects == null)
                {
                   objects = new ArrayList<ObjectDependencies>();
                }
                
                objects.add(node);
                // The put matters only for a newly created list; for an existing list it stores
                // the same reference again.
                importMap.put(node.getType(), objects);
                node.populateImportMap(importMap);
            }
        }        
    }

    public String toString()
    {
        String res = "";
        res += "Type = " + getType();
        res += " File = " + getFileName();
        res += " Name = " + getName();
        res += " Id = " + getId();
        return res;
    }

    public boolean isMainObject()
    {
        return mainObject;
    }

    public boolean isRootObject()
    {
        return rootObject;
    }

    /**
     * Changes only the flag; it neither moves the node nor rechecks the rules enforced in add.
     */
    public void setRootObject(boolean rootObject)
    {
        this.rootObject = rootObject;
    }
        
    
    
//xml file manager--------------------------------------------------------------------------------------------------
    
    private String getResourceLocation()
    {
        // For this package this gives "/com.dalrolia.common.core.dependencies/schemas", turned into
        // "/com/dalrolia/common/core/dependencies/schemas".
        String schemaLocation = '/' + ObjectDependencies.class.getPackage().getName() + '/' + "schemas";
        return StringUtil.replaceAll(schemaLocation, ".", "/");
    }

    /**
     * Builds a fresh binder on each call, with this object as the root and schema validation
     * switched on, using the schemas found under getResourceLocation.
     */
    private XmlDataBinder getXmlBinder()
    {
        XmlDataBinder binder = new XmlDataBinder();
        binder.setPathForResources(getResourceLocation(), this.getClass());
        binder.setRootNode("ObjectDependencies");
        binder.setRootObject(this);
        Map<String, Boolean> options = new HashMap<String, Boolean>();
        options.put("UseSchema", new Boolean(true) );
        binder.activateOptions(options);
        return binder;
    }

    /**
     * Reading fills this object in place: the root tag maps to this through
     * readXmlTagObjectDependencies, and nested tags append children, so any existing children are
     * kept.
     */
    public void readFile(String dependenciesFileName) throws XmlDataBinderException 
    {
        XmlDataBinder binder = getXmlBinder();
        binder.xmlFileToObjects(dependenciesFileName);
    }

    public String write() throws XmlDataBinderException 
    {
        XmlDataBinder binder = getXmlBinder();
        // Attaches the ObjectDependencies.xsd schema key to the root tag before serializing; the
        // file variant below does the same.
        binder.addSchemaKeyToTag("ObjectDependencies.xsd","ObjectDependencies");
        return binder.objectsToXmlString();
    }

    
    public void write(String dependenciesFilePath) throws IllegalArgumentException, XmlDataBinderException 
    {
        // The null check comes first, so no binder is built when the path is missing.
        if(dependenciesFilePath == null)
        {
            throw new IllegalArgumentException("provided 'dependenciesFilePath' argument cannot be null");
        }
        
        XmlDataBinder binder = getXmlBinder();
        binder.addSchemaKeyToTag("ObjectDependencies.xsd","ObjectDependencies");
        binder.objectsToXmlFile(new File(dependenciesFilePath));
    }

    //end of xml file manager--------------------------------------------------------------------------------------------------

}
