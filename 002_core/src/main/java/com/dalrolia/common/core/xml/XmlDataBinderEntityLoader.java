package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.exception.CommonCoreUncheckedException;
import com.dalrolia.common.core.util.NamedObject;
import com.dalrolia.common.core.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implementation of org.xml.sax.EntityResolver.
 * 
 * This implementation allows to specifies the root directory where to load entities from.
 * 
 * Search for : SYSTEM="xxx" or SYSTEM='xxx'
 * 
 *            - as a path relative the application directory: use user.dir.
 *            - as a ressource
 * 
 * 
 *  The method resolveEntity() always try to load the given entity:
 *  Search the entity in the followings locations:
 *  
 *  <pre>
 *  
 *           -- Does the SYSTEM="xxx" provides the shortName: 
 *                 xxx = shortName (no separator '/' or '\')
 *                 
 *                        a) as a resource key in resourceEntityMap
 *                           if resourceEntityMap contains shortName
 *                                   try to load the full schema name from resourceEntityMap 
 *                                   or use the registered schema content
 *                                   definable by calling method 
 *                                      public void addResource(String fullSchemaName, Class classLoader) -+
 *                                      public void addSchemaResource(String shortSchemaName, String fullSchemaName, Class classLoader) -+
 *                                               or
 *                                      public void addSchemaResource(String shortSchemaName, String fullSchemaName, String stringResource) -+
 *                               continue...
 *                            
 *                        b) as a path relative the application directory
 *                           if fileEntityMap contains shortName 
 *                                   try to load as a file the entity fileEntityMap.get(shortName) 
 *                                   definable by calling method public void addFile(String fullSchemaName) -+
 *                               continue...
 *                            
 *                        c) as a ressource 
 *                           if baseResource is specified
 *                                   try to load as a resource the entity baseResource/shortName
 *                                   definable by calling method public void setBaseResource(String baseResource)
 *                               continue...
 *                            
 *                        d) try to load as a file the entity basePath/shortName
 *                           if basePath is specified
 *                                  definable by calling method public void setBasePath(String basePath)
 *                           continue...
 *                            
 *                        e) as a relative path
 *                           try to load as a file the entity getShortName(null, systemId)
 *                           continue...
 *                          
 *           -- Does the SYSTEM="xxx" provides the relative path of the schema
 *                 xxx = path/shortName or path\shortName
 *                        
 *                        a) as a ressource
 *                           if baseResource is specified
 *                            try to load as a resource the entity getShortName(baseResource, systemId)
 *                            definable by calling method public void setBaseResource(String baseResource)
 *                               continue...
 *                            
 *                        d) try to load as a file the entity basePath/shortName
 *                           if basePath is specified try to load as a file the entity getShortName(basePath, systemId)
 *                              definable by calling method public void setBasePath(String basePath)
 *                           continue...
 *                            
 *                        e) as a relative path
 *                           try to load as a file the entity getShortName(null, systemId)
 *                           continue...
 *                            
 *           -- Does the SYSTEM="xxx" provides the absolute path of the schema
 *                           try to load as a file the entity systemId
 *                            
 *  </pre>
 */

public class XmlDataBinderEntityLoader implements EntityResolver
{


   /**************************************************************************************************
    * Class variables
    **************************************************************************************************/

   private static final Log log = LogFactory.getLog(XmlDataBinderEntityLoader.class);
   private HashMap resourceEntityMap = null;
   private HashMap fileEntityMap = null;
   private Class resourceClass = null;

   private static final String BASE_RESOURCE = "/data/schema";
   private static final String BASE_PATH = System.getProperty("user.dir");

   private String basePath = BASE_PATH;
   private String baseResource = BASE_RESOURCE;

   private XmlDomParser activeParser = null;

   /** cache of ele shema analyezd */
   private HashMap resolvedSchemaMap = null;


   /**************************************************************************************************
    * CONSTRUCTORS
    **************************************************************************************************/
   /**
    * Instanciate a new <code>XmlDataBinderEntityLoader</code>.
    */
   public XmlDataBinderEntityLoader()
   {
      super();

      resourceEntityMap = new HashMap();
      fileEntityMap = new HashMap();

      resolvedSchemaMap = new HashMap();

   }


   
   /**************************************************************************************************
    * MAIN PUBLIC METHODS
    **************************************************************************************************/

   public   void   clearResolvedSchema()
   {
      resolvedSchemaMap.clear();
   }
   
   /**
    * Add a schema resource 
    */
   public void addResource(String fullSchemaName, Class classLoader)
   {

      // extract shortSchemaName
      String schemaKeyName = getShortName(null, fullSchemaName);

      // change windows separator to unix separator
      String path = StringUtil.replaceAll(fullSchemaName, "\\", "/");

      // enure if the path start with a unix start separator
      if (!path.startsWith("/"))
         path = "/" + path;

      addSchemaResource(schemaKeyName, path, classLoader);
   }

   /**
    * Add a schema resource 
    */
   public void addSchemaResource(String shortSchemaName, String fullSchemaName, Class classLoader)
   {
      resourceEntityMap.put(shortSchemaName, new NamedObject(fullSchemaName, classLoader));
   }

   /**
    * Add a schema resource 
    */
   public void addSchemaResource(String shortSchemaName, String fullSchemaName, String stringResource)
   {
      resourceEntityMap.put(shortSchemaName, new NamedObject(fullSchemaName, stringResource));
   }

   /**
    * Add a file long name  
    */
   public void addFile(String fullSchemaName)
   {

      // extract shortSchemaName
      String schemaKeyName = getShortName(null, fullSchemaName);

      File f = new File(fullSchemaName);
      if (f.isDirectory() || !f.exists())
         throw new CommonCoreUncheckedException("the file '" + fullSchemaName + "' doesnot exist");
      f = null;

      fileEntityMap.put(schemaKeyName, fullSchemaName);
   }


   /**
    * private method.
    * 
    * @param resourceName
    * @param loader
    * @return the input source, or null if the resource cannot be loaded
    */
   private InputSource loadResource(String resourceName, Class loader)
   {
      if (resourceName == null || resourceName.length() == 0)
         return null;
      // try to get schema from resource
      InputStream is = loader.getResourceAsStream(resourceName);
      if (is == null)
      {
         log.debug("Cannot load internal resource : Bad name " + resourceName
               + StringUtil.printString("class loader", loader.getName())
               + StringUtil.printString("java.class.path", System.getProperty("java.class.path"))
               + StringUtil.printString("user.dir", System.getProperty("user.dir")));
         return null;
      }
      return new InputSource(is);

   }

   /**
    * private method
    * @param resourceName
    * @return the input source, or null if the file cannot be loaded
    */
   private InputSource loadFile(String resourceName)
   {
      if (resourceName == null || resourceName.length() == 0)
         return null;

      InputSource inputSource = null;
      try
      {
         inputSource = new InputSource(new FileInputStream(new File(resourceName)));
      }
      catch (Exception e)
      {
         log.error("Cannot load file resource : Bad fileName " + resourceName
               + StringUtil.printString("java.class.path", System.getProperty("java.class.path"))
               + StringUtil.printString("user.dir", System.getProperty("user.dir")));
      }
      return inputSource;
   }

   /**
    * Without baseDir, returns the last path segment of fileName; otherwise prefixes it with baseDir.
    */
   private String getShortName(String baseDir, String fileName)
   {

      if (baseDir == null)
      {
         int lastPos = (fileName.lastIndexOf('/'));
         if (lastPos < 0)
            lastPos = fileName.lastIndexOf('\\');

         return fileName.substring(lastPos + 1);
      }

      if (baseDir.endsWith("/"))
      {
         return baseDir + getShortName(null, fileName);
      }

      int lastPos = baseDir.lastIndexOf("/");
      if (lastPos < 0)
      {
         return baseDir + "/" + getShortName(null, fileName);
      }

      String dirSearch = baseDir.substring(lastPos);

      lastPos = fileName.lastIndexOf(dirSearch + "/");
      if (lastPos < 0)
      {
         return baseDir + "/" + getShortName(null, fileName);
      }
      return baseDir + fileName.substring(lastPos + dirSearch.length());
   }


   /**************************************************************************************************
    * ENTITY RESOVER IMPLEMENTATION 
    **************************************************************************************************/

   /**
    * Implementation of org.xml.sax.EntityResolver.
    * 
    */

   public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
   {
      InputSource is = resolveSystemId(publicId, systemId);

      // if parser active notify state
      if (activeParser != null)
      {
         if (is != null)
         {
            activeParser.setLastEntity(systemId);
         }
         else
         {
            activeParser.setLastEntity("(failed for : " + systemId + ")");
            log.error("Fail to load external Entity : systemId = " + systemId);
         }
      }

      return is;
   }

   /**
    * Resolves the given systemId.
    * 
    * Search for : systemId = xxx
    * 
    * a) xxx is a resource key in resourceEntityMap
    * 
    * b) 
    * <pre>    
    *     xxx is a key in fileEntityMap, then under baseResource, basePath,
    *     as a shortName in the working directory and finally as the given path
    *    </pre>
    *    
    * @see org.xml.sax.EntityResolver
    */

   public InputSource resolveSystemId(String publicId, String systemId) throws IOException, SAXException
   {

      // If there is no system id specified, return null
      if (systemId == null)
         return null;

      Object resourceName = null;
      InputSource is = null;

      // try to load as a resource using ===> resourceEntityMap
      if (resourceEntityMap != null)
      {
         // get shortSchemaName
      	resourceName = getShortName(null, systemId);
         NamedObject namedObj = (NamedObject) resourceEntityMap.get(resourceName);
         if (namedObj != null)
         {
            // try to get schema from resource
            Object value = namedObj.getValue();
            if (value instanceof String)
            {
               is = new InputSource(new StringReader((String) value));
            }
            else
               is = loadResource(namedObj.getName(), (Class) namedObj.getValue());

            if (is != null)
               return is;
         }
      }

      // try to load as a file using ===> fileEntityMap
      if (fileEntityMap != null)
      {
         // get shortSchemaName
      	resourceName = getShortName(null, systemId);

          String fullSchemaName = (String) fileEntityMap.get(resourceName);
         if (fullSchemaName != null)
         {
            // try to get schema from long file name
            is = loadFile(fullSchemaName);
            if (is != null)
               return is;
         }
      }

      // 
      // try to load as a resource ===> baseResource + systemId
      //
      if (baseResource != null)
      {

         // getShortName(baseResource, systemId) = baseResource/shortName
      	resourceName = getShortName(baseResource, systemId);

         if (resourceName != null)
         {
       	  // try to get schema from resource
        	  is = loadResource((String)resourceName, resourceClass == null ? getClass() : resourceClass);
         
         }
         if (is != null)
              return is;
      }

      // .. parameter, try to load as a file ====> basePath + systemId
      if (basePath != null)
      {
         // getShortName(basePath, systemId) = basePath/shortName
      	resourceName = getShortName(basePath, systemId);

         if (resourceName != null)
         {
            // try to get schema from file system
            is = loadFile((String)resourceName);
         }
         if (is != null)
            return is;
      }

      // try to load as a file ====> shortName
     
    	resourceName = getShortName(null, systemId);
      if (resourceName != null)
      {
         // try to get schema from file system
         is = loadFile((String)resourceName);
      }

      if (is != null)
         return is;

     // try to load as a file ====> systemId
      is = loadFile(systemId);
      
     return is;

	
   }

   public void setResourceClass(Class resourceClass)
   {
      this.resourceClass = resourceClass;
   }

   public void setBasePath(String basePath)
   {
      if (basePath == null)
      {
         this.basePath = BASE_PATH;
      }
      else
      {
         this.basePath = basePath;
         File f = new File(this.basePath);
         if (f.isDirectory() && f.exists())
         {
            f = null;
         }
         else
         {
            this.basePath = BASE_PATH;
            throw new CommonCoreUncheckedException("basePath doesnot exist as a directory '" + basePath + "'" + "--> basePath is set to '"
                  + BASE_PATH + "'");
         }
      }
   }

   public void setBaseResource(String baseResource)
   {
      if (baseResource == null)
      {
         this.baseResource = BASE_RESOURCE;
      }
      else
      {
         this.baseResource = baseResource;
         if (!this.baseResource.startsWith("/"))
         {
            this.baseResource = BASE_RESOURCE;
            throw new CommonCoreUncheckedException("baseResource doesnot start wih / '" + baseResource + "'"
                  + "--> baseResource is set to '" + BASE_RESOURCE + "'");
         }
      }
   }

   public void setActiveParser(XmlDomParser parser)
   {
      this.activeParser = parser;
   }

	
}
