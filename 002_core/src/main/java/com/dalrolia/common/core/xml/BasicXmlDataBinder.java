/*
 * Binds Java objects to XML DOM trees in both directions and drives a Xerces DOM parser for schema
 * validation. Writing starts at objectToXmlDocument, which builds one root element through
 * objectToTagElements, recursing into the named children that XmlTagElementsWritable objects
 * return and adding per-tag automatic attributes; an optional write mapper then adjusts the
 * finished document. Reading starts at xmlToObjects, which walks matching elements through
 * xmlElementsToObjects and xmlTagToObject. Child objects come from XmlTagElementReadable or from
 * reflective readXmlTag<tag>, setXml<name> and set<name> calls made through the shared Invocator,
 * and the parent then validates or unvalidates each child. Parser flags, schema entries held by
 * the entity loader and the automatic attribute table are instance state, and reading a document
 * also records some namespace attributes back into that table for later writes of the same tag.
 */
package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.bytecode.CachedMethodInvocator;
import com.dalrolia.common.core.bytecode.ClassUtil;
import com.dalrolia.common.core.bytecode.MethodInvocator;
import com.dalrolia.common.core.bytecode.interfaces.Invocator;
import com.dalrolia.common.core.converters.RegisterConverters;
import com.dalrolia.common.core.exception.ExceptionParameters;
import com.dalrolia.common.core.exception.MethodNotFoundException;
import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.interfaces.XmlSchemaManager;
import com.dalrolia.common.core.interfaces.XmlTagAttributeReadMapper;
import com.dalrolia.common.core.interfaces.XmlTagAttributeWriteMapper;
import com.dalrolia.common.core.interfaces.XmlTagAttributesWritable;
import com.dalrolia.common.core.interfaces.XmlTagElementReadable;
import com.dalrolia.common.core.interfaces.XmlTagElementsWritable;
import com.dalrolia.common.core.interfaces.XmlTagEmptyElementsWritable;
import com.dalrolia.common.core.interfaces.XmlTagNameable;
import com.dalrolia.common.core.util.NamedObject;
import com.dalrolia.common.core.util.NamedObjectListImpl;
import com.dalrolia.common.core.util.StringRepresentableUtil;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.util.log.LogUtil;
import com.dalrolia.common.core.util.xml.XmlUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.dom.AttrImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.apache.xerces.impl.Version;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Reading and writing share mutable instance fields (invocator, automatic attributes,
 * outputNewElem, schemaName) without synchronization, so one instance serves one binding call at a
 * time.
 */
public class BasicXmlDataBinder
      extends XmlDataBinderSymbol
{

   private static final Log         log                    = LogFactory.getLog( BasicXmlDataBinder.class );

   /**
    * Static, so within one class loader only the first instance created logs the Xerces version.
    */
   private static boolean           versionDisplayed       = false;

   /**
    * Resolves schema and entity references for the parser from the resources, files and schema
    * entries registered through the add and setPath methods; initParser gives it the current
    * parser and clears its resolved schemas.
    */
   protected XmlDataBinderEntityLoader  internalEntiTyResolver  = null;                         // EntityResolver
   /**
    * Receives parser errors; its interrupt level, set by setValidating, decides whether plain
    * errors or only fatal errors stop a parse.
    */
   protected XmlDataBinderErrorHandler  internalErrorHandler    = null;                         // ErrorHandler

   /**
    * Automatic attributes per tag name, each an insertion-ordered map of attribute name to value
    * that objectToTagAttributes copies onto every element written with that tag. A tag can map to
    * null after removeAutomaticAttributes, which counts as having none.
    */
   protected Map<String,Map<String,Object>>  internalAttributes     = null;             // can be null

   /**
    * Attribute names that reading may copy back into internalAttributes;
    * checkAddAutomaticAttribute accepts only names whose value here is not null.
    */
   private Map<String,String>           defaultAutomaticAttributes = null;	

   private boolean                   canonical                 = false;
   protected boolean                   namespaces                = true;
   /**
    * Replaced by each initParser call; the flag fields below reach it only through setFeature().
    */
   protected XmlDomParser                 parser                    = null;

   private boolean                   schemaFullChecking         = false;
   private boolean                   schemaValidation           = true;
   private boolean                   validation                 = true;
   private boolean                   dynamicValidation          = false;

   private boolean                   catchErrors                = true;
   private boolean                   schemaLocationEnabled      = false;
   private String                   productNameSpace           = null;
   /**
    * Performs the reflective readXmlTag, setXml, set, validateXmlTag and unValidateXmlTag calls
    * while reading; xmlToObjects fills it with the cached instance and xmlTagToObject with a plain
    * MethodInvocator when it is still null.
    */
   protected Invocator               invocator              = null;

   /**
    * When true, a reflective method that cannot be found is not logged at debug level.
    */
   protected boolean                   smartDebugLevel            = true;
   /**
    * Root element built by the latest objectToDocument call, kept for getTemporaryOutputDocument;
    * every write overwrites it.
    */
   protected Element                   outputNewElem              = null;

   /**
    * Read by addSchemaLocationInformation, which needs it set through setSchemaMngr beforehand.
    */
   protected XmlSchemaManager           schemaMngr                 = null;
   /**
    * Name of the schema found by the last addSchemaKeyToTag or addSchemaLocationInformation call.
    */
   protected String                   schemaName                 = null;

   /**
    * Optional hooks: the read mapper rewrites values while reading, the write mapper
    * post-processes the finished document, and mappingContext is passed unchanged to the read
    * mapper.
    */
   private XmlTagAttributeReadMapper	readMapper						= null;
   private XmlTagAttributeWriteMapper	writeMapper						= null;
   private Map							mappingContext					= null;

   /**
    * 
    */
   public BasicXmlDataBinder()
   {
      // Registers the value converters before this binder does any binding.
      RegisterConverters.register();

      internalAttributes = new HashMap<String,Map<String,Object>>();

      defaultAutomaticAttributes = new HashMap<String,String>();

      // Seeds the names that reading may record. Four entries carry values, so
      // checkAddAutomaticAttribute accepts them; the schema-location entry below holds null, so a
      // value read for it is never copied into the automatic attributes.
      defaultAutomaticAttributes.put( "xmlns:xs", "http://www.w3.org/2001/XMLSchema" );

      defaultAutomaticAttributes.put( "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance" );
      defaultAutomaticAttributes.put( "xsi:noNamespaceSchemaLocation", null ); //null means: if attr present do not overwrite
      defaultAutomaticAttributes.put( "xmlns", "http://www.vendor.example" );
      defaultAutomaticAttributes.put( "elementFormDefault", "qualified" );

      // The resolver and error handler must exist before initParser, which attaches both to the
      // new parser.
      internalEntiTyResolver = new com.dalrolia.common.core.xml.XmlDataBinderEntityLoader();
      internalErrorHandler = new com.dalrolia.common.core.xml.XmlDataBinderErrorHandler( log );

      // Parser
      initParser();

      if( !versionDisplayed )
      {
         // Version Xerces
         log.info( "Installed Xerces version is: " + getXercesVersion() );
         versionDisplayed = true;
      }
   }


   /**
    * 
    */
   public void initParser()
   {
      // Each call builds a fresh parser, so features, properties and grammar pools set on the
      // previous one are lost. setValidating(true) resets the flags before setFeature() pushes
      // them into the parser, so that order matters.
      parser = new XmlDomParser();

      parser.setEntityResolver( internalEntiTyResolver );
      setValidating( true );
      parser.setErrorHandler( internalErrorHandler );
      setFeature();

      // Both collaborators are told which parser is active, and the resolver forgets schemas
      // resolved for the previous parser.
      internalErrorHandler.setActiveParser( parser );
      internalEntiTyResolver.setActiveParser( parser );

      internalEntiTyResolver.clearResolvedSchema();
   }


   /**
    * 
    * @param silent
    */
   public void setSilentErrorHandler( boolean silent )
   {
      // A handler built with a null log stays silent. The new handler is attached to the current
      // parser when one exists, and later initParser calls keep using it because they read the
      // field.
      if( silent )
      {
         internalErrorHandler = new com.dalrolia.common.core.xml.XmlDataBinderErrorHandler( null );
      } else
      {
         internalErrorHandler = new com.dalrolia.common.core.xml.XmlDataBinderErrorHandler( log );
      }

      if( parser != null )
      {
         parser.setErrorHandler( internalErrorHandler );
      }
   }


   /**
    * 
    */

   public void resetInvocator()
   {
      // Delegates to the invocator's reset and does nothing when no invocator is set.
      if( invocator != null )
      {
         invocator.reset();
      }
   }


   /**
    * 
    * @param invocator
    */
   public void setInvocator( Invocator invocator )
   {
      this.invocator = invocator;
   }

   public Invocator getInvocator()
   {
      return invocator;
   }

   /**
    * get installed parser version
    * 
    * @return
    */
   public static String getXercesVersion()
   {
      return Version.getVersion();
   }


   /**
    * 
    * @param schemaLocation
    * @param classLoader
    */
   public void addResourceSearchPath( String schemaLocation, Class<?> classLoader )
   {
      // Forwards the location to the entity loader together with the class to load it through.
      internalEntiTyResolver.addResource( schemaLocation, classLoader );
   }


   /**
    * 
    * @param schemaLocation
    */
   public void addFileSearchPath( String schemaLocation )
   {
      internalEntiTyResolver.addFile( schemaLocation );
   }


   /**
    * 
    * @param tagName
    * @param attrName
    * @param attrValue
    */
   public void addAutomaticAttribute( String tagName, String attrName, Object attrValue )
   {
      // All three arguments are required, so a null value cannot be stored here; in
      // setElementAttributes a null value would only remove the attribute.
      if( ( tagName == null ) || ( tagName.length() == 0 ) )
      {
         throw new InvalidParameterException( "Empty or null tagName is not allowed" );
      }

      if( ( attrName == null ) || ( attrName.length() == 0 ) )
      {
         throw new InvalidParameterException( "Empty or null attrName is not allowed" );
      }
      
      if( attrValue == null )
      {
         throw new InvalidParameterException( "Empty or null attrValue is not allowed" );
      }

      Map<String,Object> attrMap = internalAttributes.get( tagName );

      if( attrMap == null )
      {
         // Insertion order is kept, so attributes are written in the order they were first added;
         // adding an existing name again replaces its value in its original place.
         attrMap = new LinkedHashMap<String,Object>();
      }

      attrMap.put( attrName, attrValue );

      // Put back on every call, which covers both the first map for a tag and a tag that was
      // earlier cleared to null.
      internalAttributes.put( tagName, attrMap );
   }


   /**
    * 
    * @param tagName
    */
   public void removeAutomaticAttributes( String tagName )
   {
      if( ( tagName == null ) || ( tagName.length() == 0 ) )
      {
         throw new InvalidParameterException( "Empty or null tagName is not allowed" );
      }

      // The tag is mapped to null instead of being removed; lookups treat both cases the same, and
      // the next addAutomaticAttribute starts a new map.
      internalAttributes.put( tagName, null );
   }


   /**
    * 
    * @param resourcePath
    * @param loader
    */
   public void setPathForResources( String resourcePath, Class<?> loader )
   {
      internalEntiTyResolver.setResourceClass( loader );

      internalEntiTyResolver.setBaseResource( resourcePath );
   }


   /**
    * 
    * @param filePath
    */
   public void setPathForFiles( String filePath )
   {
      internalEntiTyResolver.setBasePath( filePath );
   }


   /**
    * 
    * @param schemas
    * @param loader
    */
   public void addSchemas( String schemas[][], Class<?> loader )
   {
      // Each row holds a schema name at index 0 and its location at index 1, for example
      // {"order.xsd", "schemas/order.xsd"}; rows shorter than two are skipped and any extra
      // columns are ignored.
      if( ( schemas == null ) || ( schemas.length == 0 ) )
      {
         return;
      }

      for( int i = 0; i < schemas.length; i++ )
      {
         if( schemas[i].length >= 2 )
         {
            internalEntiTyResolver.addSchemaResource( schemas[i][0], schemas[i][1], loader );
         }
      }
   }


   /*********************************************************************************
    *                    R E A D     W R I T E 
    **********************************************************************************/

   /**
    * 
    * @param schemas
    * @param stringResource
    */
   public void addSchemas( String[][] schemas, String stringResource )
   {
      // Same row layout as the class-based overload, but each schema is registered with a string
      // resource instead of a class.
      if( ( schemas == null ) || ( schemas.length == 0 ) )
      {
         return;
      }

      for( int i = 0; i < schemas.length; i++ )
      {
         if( schemas[i].length >= 2 )
         {
            internalEntiTyResolver.addSchemaResource( schemas[i][0], schemas[i][1], stringResource );
         }
      }
   }


   /**
    * 
    * @param schemaManager
    */
   public void addSchemas( XmlSchemaManager schemaManager )
   {
      if( schemaManager == null )
      {
         return;
      }

      // The location passed on joins the info's resource location and name with a slash, so
      // "schemas" and "order.xsd" give "schemas/order.xsd". A class from the info takes priority;
      // without one, a string resource is used when present, otherwise the manager's own class
      // serves as loader.
      XmlSchemaInfo[] schemaInfoArray = schemaManager.getXmlSchemaInfo();

      for( int i = 0; i < schemaInfoArray.length; i++ )
      {
         XmlSchemaInfo xmlSchemaInfo = schemaInfoArray[i];
         Class<?> resourceLoader = xmlSchemaInfo.getResourceClassLoader();
         String stringResource = null;

         if( resourceLoader == null )
         {
            stringResource = xmlSchemaInfo.getStringResource();

            if( stringResource == null )
            { // load as file & default classloader
               internalEntiTyResolver.addSchemaResource( xmlSchemaInfo.getName(), xmlSchemaInfo.getResourceLocation() + "/" + xmlSchemaInfo.getName(),
                     schemaManager.getClass() );
            } else
            { // load as string resources & default class name
               internalEntiTyResolver.addSchemaResource( xmlSchemaInfo.getName(), xmlSchemaInfo.getResourceLocation() + "/" + xmlSchemaInfo.getName(),
                        stringResource );
            }
         } else
         { // load as resources & class loader
            internalEntiTyResolver.addSchemaResource( xmlSchemaInfo.getName(), xmlSchemaInfo.getResourceLocation() + "/" + xmlSchemaInfo.getName(),
                  resourceLoader );
         }
      }
   }


   /**
    * 
    * @param validate
    */
   public void setValidating( boolean validate )
   {
      // Only fields and the error handler change here; the parser sees the new flags once
      // setFeature() runs, which initParser and validateDocument do. With validation on, plain
      // errors stop a parse; with it off, only fatal errors do.
      schemaFullChecking = false;

      if( validate )
      {
         schemaValidation = true;
         validation = true;
         dynamicValidation = false;
         internalErrorHandler.setInterruptlevel( XmlDataBinderErrorHandler.INTERRUPT_ON_ERROR );
      } else
      {
         schemaValidation = false;
         validation = false;
         dynamicValidation = false;
         internalErrorHandler.setInterruptlevel( XmlDataBinderErrorHandler.INTERRUPT_ON_FATAL_ERROR );
      }
   }


   /**
    * add schemaKey
    * 
    * @param schemaKey
    * @param tagName
    */
   public void addSchemaKeyToTag( String schemaKey, String tagName )
   {
      // Registers the pair as automatic attributes of the tag, so every later write of that tag
      // carries the XML Schema instance namespace and names schemaKey as its no-namespace schema
      // location.
      addAutomaticAttribute( tagName, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance" );
      addAutomaticAttribute( tagName, "xsi:noNamespaceSchemaLocation", schemaKey );
   }
   

   /**
    *  
    * @param schemaMngr
    * @param tagName
    */
   public void addSchemaKeyToTag( XmlSchemaManager schemaMngr, String tagName )
   {
      // With validation off no schema attributes are added at all.
      if( !isValidationOn() )
      {
         return;
      }

      XmlSchemaInfo schemaInfo = schemaMngr.getXmlSchemaInfo( tagName );

      if( schemaInfo == null )
      {
         log.error( "unable to find schema information for tag " + tagName + " xml file could not contain any schema location information" );
         return;
      } else
      {
         // Stored in the field as well as used below.
         schemaName = schemaInfo.getName();
      }

      // With schema locations enabled the tag gets the product namespace as its default namespace
      // and an xsi:schemaLocation of the form "namespace schemaName". getProductNameSpace must not
      // be null here, because addAutomaticAttribute rejects a null value.
      if( isSchemaLocationEnabled() )
      {
         @SuppressWarnings("unused")
         String schemaLocation = schemaInfo.getXmlLocation();
         addAutomaticAttribute( tagName, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance" );
         addAutomaticAttribute( tagName, "xmlns", getProductNameSpace() );
         addAutomaticAttribute( tagName, "xsi:schemaLocation", getProductNameSpace() + " " + schemaName );
      } else
      {
         addSchemaKeyToTag( schemaName, tagName );
      }
   }


   /**
    * 
    * @param tagName
    */
   public void addSchemaLocationInformation( String tagName )
   {
      if( !isValidationOn() )
      {
         return;
      }

      // Reads the schemaMngr field, so setSchemaMngr must have been called first; a null field
      // makes this line throw NullPointerException.
      XmlSchemaInfo schemaInfo = schemaMngr.getXmlSchemaInfo( tagName );

      if( schemaInfo == null )
      {
         log.error( "unable to find schema information for tag " + tagName + " xml file could not contain any schema location information" );
         return;
      }
      schemaName = schemaInfo.getName();
      if( isSchemaLocationEnabled() )
      {
         String schemaLocation = schemaInfo.getXmlLocation();
         addAutomaticAttribute( tagName, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance" );
         // The value holds three tokens: namespace, location path and bare name. For example,
         // namespace ns, location xsd and name a.xsd give "ns xsd/a.xsd a.xsd". Unlike
         // addSchemaKeyToTag, this path adds no default namespace.
         addAutomaticAttribute( tagName, "xsi:schemaLocation", getProductNameSpace() + " " + schemaLocation + "/" + schemaName + " " + schemaName );
      } else
      {
         addSchemaKeyToTag( schemaName, tagName );
      }
   }

   /**
    * 
    * @param nodeList
    * @return
    */
   private String concatAllPieceOfTextNode( NodeList nodeList )
   {
      // Trims each text and CDATA piece and joins the pieces with nothing in between, skipping
      // elements, comments and other children. Pieces " 12" and "34 " give "1234", and a list
      // without text gives an empty string.
      String textNode = new String();
      Node n = null;
      int length = nodeList.getLength();

      for( int loopIndex = 0; loopIndex < length; loopIndex++ )
      {
         n = nodeList.item( loopIndex );
         if( n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE )
         {
            textNode = textNode.concat( n.getNodeValue().trim() );
         }
      }

      return textNode;
   }


   /**
    * 
    * @param tagName
    * @param o
    * @param elem
    * @param fullTagName
    * @throws Exception
    */
   private void objectToTagAttributes( String tagName, Object o, Element elem, String fullTagName )
         throws Exception
   {
      if( o == null )
      {
         throw new InvalidParameterException( "null object is not allowed: " + StringUtil.printString( "tagName", tagName ) );
      }

      // When automatic attributes are registered for the tag, this is a copy of the registered map,
      // so entries the object adds in writeXmlTagAttributes stay on this element only.
      Map<String,Object> map = internalAttributes.get( tagName );

      if( map == null )
      {
         map = new LinkedHashMap<String,Object>();
      } else
      {
         map = new LinkedHashMap<String,Object>( map );
      }
      
      // An object implementing XmlTagAttributesWritable may add, change or null entries in the
      // copied map, and a null value set here removes that attribute when written. Exceptions
      // carrying parameters pass through unchanged; any other exception is wrapped with the tag
      // and class, logged and thrown.
      if( o instanceof XmlTagAttributesWritable )
      {
         if( log.isDebugEnabled() )
         {
            log.debug( "Query Attributes to object "
                     + StringUtil.printString( "object", ClassUtil.getShortClassName( o ) ) + StringUtil.printString( "tag", tagName ) );
         }

         try
         {
            ( (XmlTagAttributesWritable)o ).writeXmlTagAttributes( tagName, map );
         } catch( Exception e )
         {
            if( e instanceof ExceptionParameters )
            {
               throw e;
            } else
            {
               XmlDataBinderUncheckedException ex = new XmlDataBinderUncheckedException( "writeXmlTagAttributes fails for tag " + tagName
                        + " with " + ClassUtil.getShortClassName( o ), e );

               ex.addParameter( "Failure:", "objectToTagAttributes" );
               ex.addParameter( "TagName", tagName );
               ex.addParameter( "ObjectName", o.getClass().getName() );
               ex.addParameter( "Exception source message", e.getMessage() );
               ex.addParameter( "Exception source type", e.getClass().getName() );

               log.error( ex.getMessage(), ex );

               throw ex;
            }
         }
      }

      // When nothing is to be written, the element's existing attributes stay untouched.
      if( map.size() == 0 )
      {
         if( log.isDebugEnabled() )
         {
            log.debug( "No Attribute for " + StringUtil.printString( "object", ClassUtil.getShortClassName( o ) ) + StringUtil.printString( "tag", tagName ) );
         }

         return;
      }

      // Existing attributes are kept except those named in the map.
      setElementAttributes( elem, map, false );
   }
   
   /**
    * 
    * @param elem
    * @param attributes
    * @param cleanAttributeList
    */
   private void setElementAttributes( Element elem, Map attributes, boolean cleanAttributeList )
   {
	   // Names are collected before any removal because the attribute map is live: removing while
	   // indexing would shift later attributes down and skip every second one.
	   if ( cleanAttributeList )
	   {
		   int length = (elem.getAttributes() != null) ? elem.getAttributes().getLength() : 0;
		   if ( length > 0 )
		   {
			   List attrNames = new ArrayList();
			   for( int loopIndex = 0; loopIndex < length; loopIndex++ )
			   {
				   Attr attr = (Attr)elem.getAttributes().item( loopIndex );
				   String attrName = attr.getNodeName();
				   attrNames.add( attrName );
			   }
			   for( int loopIndex = 0; loopIndex < attrNames.size(); loopIndex++ )
			   {
				   String attrName = (String)attrNames.get( loopIndex );
				   elem.removeAttribute( attrName );
			   }
		   }
	   }
	   
	   // Each key first removes any attribute of that name, so a null value deletes the attribute
	   // instead of leaving the old one; a null key is skipped. Values become text through
	   // StringRepresentableUtil.
	   Iterator<String> iter = attributes.keySet().iterator();

	      while( iter.hasNext() )
	      {
	         Object key = iter.next();

	         if( key == null )
	         {
	            if( log.isDebugEnabled() )
	            {
	               log.debug( "Cannot Set Attribute with a null name !!!" );
	            }
	            continue;
	         }

	         String attrName = key.toString();

	         Object attrObject = attributes.get( key );

	         if( elem.hasAttribute( attrName ) )
	         {
	            elem.removeAttribute( attrName );
	         }

	         if( attrObject == null )
	         {
	            if( log.isDebugEnabled() )
	            {
	               log.debug( "Cannot Set Attribute with a null value: " + StringUtil.printString( "attrName", attrName ) );
	            }
	            continue;
	         }

	         String attrValue = StringRepresentableUtil.getStringRepresentation( attrObject );

	         if( log.isDebugEnabled() )
	         {
	            log.debug( "Set Attribute '" + StringUtil.printString( attrName, attrValue ) );
	         }
	         elem.setAttribute( attrName, attrValue );
	      }
   }
   
   public boolean isCDataSection(String text)
   {
      // Text goes into a CDATA section when it spans lines, starts or ends with a space, or is
      // recognised by XmlUtil; for example "a b" stays plain text while " a" and "x\ny" do not.
      // Null and empty text give false.
      if (text == null || text.length() == 0)
         return false;
      else if (text.indexOf('\n') >= 0)
         return true;
      else if (text.charAt(0) == ' ')
         return true;      
      else if (text.endsWith(" "))
         return true;
      else if (XmlUtil.isCDataSection(text) )
         return true;
         
      return false;
   }
   
   

   /**
    * 
    * @param tagName
    * @param o
    * @param elem
    * @param fullTagName
    * @throws Exception
    */
   public void objectToTagElements( String tagName, Object o, Element elem, String fullTagName )
         throws Exception
   {

      if( o == null )
      {
         throw new InvalidParameterException( "null object is not allowed: " + StringUtil.printString( "tagName", tagName ) );
      }

      if( elem == null )
      {
         throw new InvalidParameterException( "null parent Xml tag is not allowed: perhaps it happened a DOM createElement" + StringUtil.printString( "tagName", tagName )
                  + StringUtil.printString( "Object", ClassUtil.getShortClassName( o ) ) );
      }
      Document aDoc = elem.getOwnerDocument();   
   
      // Attributes are written first, whatever kind of object this is.
      objectToTagAttributes( tagName, o, elem, fullTagName );

      // Objects that cannot list child elements become leaf content. XmlTagEmptyElementsWritable
      // objects get no content at all; others get their string form as a text or CDATA node, and a
      // null string form adds nothing.
      if( !( o instanceof XmlTagElementsWritable ) )
      {
    	  if( o instanceof XmlTagEmptyElementsWritable )
    	  {
              if( log.isDebugEnabled() )
              {
                  log.debug( "Object doesnot implement XmlTagEmptyElementsWritable" + " --> add empty text node: "
                                 + StringUtil.printString( "tagName", tagName )
                                 + StringUtil.printString( "tag", o.getClass() ) );
              }
              
              return;
    	  }
    	  
         String text = StringRepresentableUtil.getStringRepresentation( o );

         if( log.isDebugEnabled() )
         {
            log.debug( "Object doesnot implement XmlTagElementsWritable" + " --> add text node: " + StringUtil.printString( "tagName", tagName )
                        + StringUtil.printString( "tag", text ) );
         }

         if( text == null )
         {
            return;
         }

         if (isCDataSection(text))
         {
            // What XmlUtil.removeCDataSection leaves is wrapped in a new CDATA section.
            text = XmlUtil.removeCDataSection(text);
            elem.appendChild( aDoc.createCDATASection( text ) );
         } else
         {
            elem.appendChild( aDoc.createTextNode( text ) );
         }
         return;
      }

      // The object fills this ordered list of tag names and values, and children are appended in
      // list order.
      NamedObjectList namedObjects = new NamedObjectListImpl();

      try
      {
         ( (XmlTagElementsWritable)o ).writeXmlTagElements( tagName, namedObjects );
      } catch( Exception e )
      {

         // Parameter-carrying exceptions pass through unchanged; others are wrapped with the tag,
         // class and parent tag name.
         if( e instanceof ExceptionParameters )
         {
            throw e;
         } else
         {
            XmlDataBinderUncheckedException ex = new XmlDataBinderUncheckedException( "Error writting tag " + tagName
                     + StringUtil.printString( "XmlTagElementsWritable", ClassUtil.getShortClassName( o ) ), e );

            ex.addParameter( "Failure:", "objectToTagElements" );
            ex.addParameter( "TagName", tagName );
            ex.addParameter( "ObjectName", o.getClass().getName() );
            ex.addParameter( "ParentTagName", elem.getNodeName() );
            ex.addParameter( "Exception source message", e.getMessage() );
            ex.addParameter( "Exception source type", e.getClass().getName() );

            throw ex;
         }
      }

      if( namedObjects.size() == 0 )
      { //NO SUB OBJECT
         if( log.isDebugEnabled() )
         {
            log.debug( "Object have no sub Element: " + StringUtil.printString( "tagName", tagName ) + StringUtil.printString( "Object", ClassUtil.getShortClassName( o ) ) );
         }
         return;
      }

      int length = namedObjects.size();

      if( log.isDebugEnabled() )
      {
         log.debug( "Add sub Elements for: " + StringUtil.printString( "tagName", tagName ) + StringUtil.printString( "Object", ClassUtil.getShortClassName( o ) ) );
      }

      //loop on sub tag
      String subTagName;

      Object subObject;

      for( int loopIndex = 0; loopIndex < length; loopIndex++ )
      {
         // Names are trimmed and an empty name becomes null, which sends its items down the text
         // path below.
         subTagName = validateTagName( namedObjects.getName( loopIndex ) );
         subObject = namedObjects.getValue( loopIndex );

         if( subObject == null )
         {
            if( log.isDebugEnabled() )
            {
               log.debug( "Sub Element with null object are ignored !!!" + StringUtil.printString( "subTagName", subTagName ) );
            }
            continue;
         }

         //******************************************
         //     C H E C K    RECURSITY  PRB 
         //******************************************
         if( ( subObject == o ) && ( subTagName != null ) && ( subTagName.equals( tagName ) ) )
         {
            // Skips a value that is the object itself under its own tag name, which would recurse
            // without end; the same object under another name, or a different object under the
            // same name, is still written.
            log.error( "Stop recursity while inserting tags for tag " + tagName + "object = " + o.getClass() + " : this object tries to insert same subtag managed by itself (that generates infinite loop)" );
            continue;
         }

         Element subElem;
         Object[] array = null;
         String itemTagName = null;

         // Every value becomes an Object array so single values and arrays share one loop. A plain
         // value becomes a one-item array, an object array is used as is, and int[]{1,2} is boxed
         // into {1, 2}; each item yields one repeated element.
         if( !( subObject.getClass().isArray() ) )
         { //force to array 
            array = new Object[]
            { subObject };
         } else if( subObject instanceof Object[] )
         {
            array = (Object[])subObject;
         } else
         { //a primitive array, such as int[], is boxed item by item
            array = new Object[ Array.getLength( subObject ) ];
            for( int i = 0; i < array.length; i++ )
            {
               array[i] = Array.get( subObject, i );
            }
         }

         //Sub Elements could be repeted
         for( int i = 0; i < array.length; i++ )
         {

            if( array[i] == null )
            {
               if( log.isDebugEnabled() )
               {
                  log.debug( "Sub Element with null array object item '" + i + "' are ignored !!!" + StringUtil.printString( "subTagName", subTagName ) );
               }
               continue;
            }

            // Each item starts with the list's tag name; an XmlTagNameable item may return another
            // name, or null to be written as text.
            itemTagName = subTagName;

            //overload if necessary the sub tag name if object support XmlTagNameable interface
            if( array[i] instanceof XmlTagNameable )
            {

               if( log.isDebugEnabled() )
               {
                  log.debug( "Query sub Element Name to "
                              + StringUtil.printString( "object[" + i + "]", ClassUtil.getShortClassName( array[i] ) )
                              + StringUtil.printString( "subTagName", itemTagName ) );
               }

               itemTagName = validateTagName( ( (XmlTagNameable)array[i] ).writeXmlTagName( itemTagName ) );
            }

            // Without a tag name the item's trimmed toString is added as a text node, or as a
            // CDATA section when it holds a newline; a blank toString adds nothing.
            if( itemTagName == null )
            { //create Text
               itemTagName = validateTagName( array[i].toString() );

               if( itemTagName == null )
               {
                  if( log.isDebugEnabled() )
                  {
                     log.debug( "(subTagName=null) Invalid Sub Element for "
                                 + StringUtil.printString( "object[" + i + "]", ClassUtil.getShortClassName( array[i] ) )
                                 + StringUtil.printString( "itemTagName", array[i].toString() ) );
                  }
               } else
               {
                  if( log.isDebugEnabled() )
                  {
                     log.debug( "(subTagName=null) Add Sub Element for "
                                 + StringUtil.printString( "object[" + i + "]", ClassUtil.getShortClassName( array[i] ) )
                                 + StringUtil.printString( "itemTagName", array[i].toString() ) );
                  }
                  
                  if (itemTagName.indexOf('\n') >= 0) 
                     elem.appendChild( aDoc.createCDATASection( itemTagName ) );
                  else
                     elem.appendChild( aDoc.createTextNode( itemTagName ) );
               }
            } else
            { //create Node and inheritance
               // The child element is filled through the recursive call before it is appended,
               // with the dotted path extended by its own name, so "order" becomes "order.item".
               subElem = aDoc.createElement( itemTagName );
               if( log.isDebugEnabled() )
               {
                  log.debug( "Create Sub Element and enter in object" + StringUtil.printString( "object[" + i + "]", ClassUtil.getShortClassName( array[i] ) )
                              + StringUtil.printString( "subTagName", array[i].toString() ) );
               }

               objectToTagElements( itemTagName, array[i], subElem, fullTagName + "." + itemTagName );
               elem.appendChild( subElem );
            }
         }
      }
   }
   
   /**
    * 
    * @param aDoc
    * @param anObject
    * @param aTag
    * @return
    * @throws Exception
    */
   public Document objectToXmlDocument( Document aDoc, Object anObject, String aTag ) throws Exception {
	   // The write mapper sees the document only after it is fully built; a false result from the
	   // mapper becomes an XmlDataBinderException naming the tag.
	   Document outputDoc = objectToDocument( aDoc, anObject, aTag );
	   if ( writeMapper != null && outputDoc != null )
	   {
		   boolean b = writeMapper.mapAttributes( outputDoc );
		   if ( !b )
		   {
			   XmlDataBinderException ex = new XmlDataBinderException( "Generate attributes failed on Object : " + ClassUtil.getShortClassName( anObject ) );
		       ex.addParameter( "TagName", aTag );
		       throw ex;
		   }
	   }
	   return outputDoc;
   }

   /**
    * 
    * @param aDoc
    * @param anObject
    * @param aTag
    * @return
    * @throws Exception
    */
   private Document objectToDocument( Document aDoc, Object anObject, String aTag )
         throws Exception
   {
      // Cleared first so that a failing call leaves no element from an earlier call for
      // getTemporaryOutputDocument.
      outputNewElem = null;

      if( aTag == null )
      {
         throw new InvalidParameterException( "Parameter Xml tag 'aTag' is null" );
      }

      if( anObject == null )
      {
         throw new IllegalArgumentException( "Parameter root Object 'anObject' is null" );
      }

      // Without a document a new empty Xerces document is created, and the new element becomes its
      // root.
      if( aDoc == null )
      {
         aDoc = new DocumentImpl();
      }

      Element oldElem = null;

      // Every element with the tag is found, at any depth. The first one with a parent is kept as
      // the one to replace and every later one is removed, so with three existing <a> elements the
      // first is replaced and two are deleted.
      NodeList nodes = aDoc.getElementsByTagName( aTag );

      if( nodes != null )
      {
         int length = nodes.getLength();

         if( log.isDebugEnabled() )
         {
            log.debug( "Clear (" + length + ") Elements before add new " + StringUtil.printString( "TagName", aTag ) );
         }

         Node n = null;
         Node parentNode = null;

         // The list is live: a removed element leaves it, so the same index is read again.
         for( int loopIndex = 0; loopIndex < nodes.getLength(); loopIndex++ )
         {
            n = nodes.item( loopIndex );
            parentNode = n.getParentNode();

            //find parent of node
            if( parentNode != null )
            {

               if( oldElem == null )
               {
                  oldElem = (Element)n; //replace the first

               } else
               {
                  //remove all other existing
                  if( log.isDebugEnabled() )
                  {
                     log.debug( "Node to remove " + StringUtil.printString( "name", n.getNodeName() ) + StringUtil.printString( "parent", parentNode.getNodeName() ) );

                  }
                  parentNode.removeChild( n );
                  loopIndex--;
               }
            }
         }
      }

      // The new element is created in aDoc and filled before being inserted, so the old element
      // stays in place while the content is built.
      outputNewElem = aDoc.createElement( aTag );

      if( oldElem == null )
      { //don't store fullTagName because not part of the doc yet
         objectToTagElements( aTag, anObject, outputNewElem, aTag );
      } else
      {
         // When replacing, the dotted path passed down starts from the path of the element being
         // replaced.
         objectToTagElements( aTag, anObject, outputNewElem, getFullTagName( oldElem) + '.' + aTag );
      }

      /*******************************
        create the node inside the original document merge the original document with the NEW TAG. 
        IF already exist : replace old TAG and its attributes 
        ELSE             : add new TAG at end of document
      **********************************/

      Node insertPoint = null;

      // A replacement takes the old element's place under its parent and keeps its position among
      // siblings; a new element goes after the last child of the root element, or becomes the root
      // when the document is empty.
      if( oldElem != null )
      {
         insertPoint = oldElem.getParentNode();

         if( insertPoint == null )
         {
            if( log.isDebugEnabled() )
            {
               log.debug( "Replace (parent node not known)" + StringUtil.printString( "old Element", oldElem.getNodeName() ) + StringUtil.printString( "new Element", outputNewElem.getNodeName() ) );
            }

            aDoc.replaceChild( outputNewElem, oldElem );

            return aDoc;
         }

         if( log.isDebugEnabled() )
         {
            log.debug( "Replace " + StringUtil.printString( "old Element", oldElem.getNodeName() )
                        + StringUtil.printString( "old Element parent ", insertPoint.getNodeName() ) + StringUtil.printString( "new Element", outputNewElem.getNodeName() ) );
         }

         insertPoint.replaceChild( outputNewElem, oldElem );

      } else
      {
         /*************************
            Try add the Element in End of Current Doc
         ***********************************/
         insertPoint = aDoc.getDocumentElement();

         if( insertPoint == null )
         {
            if( log.isDebugEnabled() )
            {
               log.debug( "Add a root Node" + StringUtil.printString( "new Element", outputNewElem.getNodeName() ) );
            }

            aDoc.appendChild( outputNewElem );

            return aDoc;

         }

         if( log.isDebugEnabled() )
         {
            log.debug( "Add a new Node" + StringUtil.printString( "Element parent ", insertPoint.getNodeName() )
                        + StringUtil.printString( "new Element", outputNewElem.getNodeName() ) );
         }

         insertPoint.appendChild( outputNewElem );
      }

      return aDoc;
   }


   /**
    * 
    * @param strWriter
    * @return
    * @throws XmlDataBinderException
    */
   public boolean validateDocument( StringWriter strWriter )
         throws XmlDataBinderException
   {

      // Parses the writer's whole current text; the writer itself is left unchanged.
      InputSource inputSource = null;
      inputSource = new InputSource( new StringReader( strWriter.toString() ) );

      return validateDocument( inputSource );
   }


   /**
    * 
    * @param inputSource
    * @return
    * @throws XmlDataBinderException
    */
   public boolean validateDocument( InputSource inputSource )
         throws XmlDataBinderException
   {
      // A null source gives false without parsing.
      if( inputSource == null )
      {
         return false;
      }

      try
      {
         // Pushes the current validation flags to the parser before each parse, so changes made by
         // setValidating take effect here. True means the parse finished. Errors the handler stops
         // on surface as SAXException and are rethrown with the handler's formatted message.
         setFeature();
         parser.parse( inputSource );

      } catch( SAXException e )
      {
         XmlDataBinderException ex = new XmlDataBinderException( "Parse Error while validating Document: ", e );

         ex.addParameter( "Exception source message", internalErrorHandler.printMessage( e ) );

         ex.addParameter( "Exception source type", e.getClass().getName() );
         throw ex;
      } catch( IOException e )
      {
         XmlDataBinderException ex = new XmlDataBinderException( "IO Error while validating Document", e );

         ex.addParameter( "Exception source message", e.getMessage() );
         ex.addParameter( "Exception source type", e.getClass().getName() );
         throw ex;
      }
      return true;
   }


   /**
    * 
    * @param tagName
    * @return
    */
   private String validateTagName( String tagName )
   {

      // Trims the name; null, empty or all-blank names give null, so " item " gives "item" and "
      // " gives null.
      String validTagName = null;

      if( tagName == null )
      {
         return null;
      }

      if( tagName != null )
      {
         validTagName = tagName.trim();
      }

      if( ( validTagName == null ) || ( validTagName.length() == 0 ) )
      {
         return null;
      }

      return validTagName;
   }


   /**
    * 
    * @param tagName
    * @param attrName
    * @param attrValue
    */
   private void checkAddAutomaticAttribute( String tagName, String attrName, Object attrValue )
   {
      //to avoid internal perturbation of read operation
      // we conserve only the default automatic attributes with a non null value

      if( defaultAutomaticAttributes.get( attrName ) == null )
      {
         return;
      }

      // The value recorded is the one read from the document, not the default, so after reading a
      // tag with xmlns="ns1" every later write of that tag carries xmlns="ns1".
      addAutomaticAttribute( tagName, attrName, attrValue );
   }


   /**
    * 
    * @param elem
    * @return
    * @throws XmlDateTimeException
    * @throws XmlDurationException
    */
   private Object getXmlElementType( Element elem )
         throws XmlDateTimeException, XmlDurationException
   {

      // Only Xerces element nodes expose a schema type name; other DOM implementations give null,
      // and getXmlTagValue then falls back to the concatenated text.
      if( !( elem instanceof ElementImpl ) )
      {
         return null;
      }

      ElementImpl elemImpl = (ElementImpl)elem;

      // schema type name given by the Xerces parser
      String typeName = elemImpl.getTypeName();     
      // getTextContent covers the text of all descendants, untrimmed.
      String elemValue = elemImpl.getTextContent();

      return getXercesType(typeName, elemValue);
   }
   
   
   /**
    * getXmlAttribute<br>
    * 
    * @param attr
    * @return
    * @throws XmlDateTimeException
    * @throws XmlDurationException
    */
   private Object getXmlAttributeType( Attr attr)
         throws XmlDateTimeException, XmlDurationException
   {
      // Attributes from other DOM implementations are returned as their plain string value.
      String attrValue = attr.getValue();
      
      if ( attr instanceof AttrImpl )
      {
         AttrImpl attrImpl = (AttrImpl) attr;
         
         String typeName = attrImpl.getTypeName();

         return getXercesType(typeName, attrValue);
      } else {
         return attrValue;
      }
   }   

   /**
    * 
    * @param typeName
    * @param value
    * @return
    * @throws XmlDateTimeException
    * @throws XmlDurationException
    */
   private Object getXercesType(String typeName, String value )
         throws XmlDateTimeException, XmlDurationException
   {
      // Without a schema type the raw text is returned. Date and time type names give an
      // XmlDateTime, duration names an XmlDuration, and any other name the raw text; building
      // either typed value can throw its own exception on malformed text.
      if (typeName == null)
         return value;
      
      int pos = typeName.indexOf(':');
      if ( pos >= 0 ) typeName = typeName.substring(pos);

      if ( XmlDateTime.hasType(typeName) )
      {
         return new XmlDateTime( typeName, value );
      } else if ( XmlDuration.hasType(typeName) )
      {
         return new XmlDuration(value);
      } else {
         return value;
      }
   }

   /**
    * 
    * @param node
    * @return
    * @throws XmlDateTimeException
    * @throws XmlDurationException
    */
   private NamedObjectList xmlAttributesToNamedObjectList( Node node )
         throws XmlDateTimeException, XmlDurationException
   {

      NamedObjectList namedObjects = new NamedObjectListImpl();

      /******************
        If a valid XML document is not specified the version of XML that is used in the document will be assumed to be 1.0 
         to prevent auto -add Attribute "xmlVersion" 
        (will be be added the first scheck)
         (needed for good compare)
      ********************/
      namedObjects.add( "xmlVersion", "1.0" ); 

      // Nodes without attributes, including text nodes whose attribute map is null, yield a list
      // holding only the xmlVersion placeholder.
      int length = ( node.getAttributes() != null ) ? node.getAttributes().getLength() : 0;

      if( length == 0 )
      {
         return namedObjects;
      }

      Attr attr;

      String attrName;

      Object attrValue;

      String tagName = node.getNodeName();

      for( int loopIndex = 0; loopIndex < length; loopIndex++ )
      {

         attr = (Attr)node.getAttributes().item( loopIndex );

         attrName = attr.getNodeName();

         attrValue = getXmlAttributeType( attr );

         // An xmlVersion attribute, matched ignoring case, overwrites the placeholder at index 0
         // instead of adding a second entry. Every other attribute is also offered to
         // checkAddAutomaticAttribute under this node's tag name.
         if( "xmlVersion".compareToIgnoreCase( attrName ) == 0 )
         {
            //node version already initialise
            NamedObject namedObj = (NamedObject)namedObjects.get( 0 );
            namedObj.setValue( attrValue );
         } else
         {

            checkAddAutomaticAttribute( tagName, attrName, attrValue );

            namedObjects.add( attrName, attrValue );
         }
      }

      return namedObjects;
   }


   /**
    * 
    * @param o
    * @param invocator
    * @param attrName
    * @param attrValue
    * @throws XmlDataBinderException
    */
   private void invokeSetXmlAttribute( Object o, Invocator invocator , String attrName, Object attrValue )
         throws XmlDataBinderException
   {
      // Tries setXml<name> and then set<name>, with the value as the single argument and the name
      // used as written: attribute Id tries setXmlId, then setId. A true result means the call
      // happened. A false result with an exception means the method failed, which is logged and
      // thrown; a false result without one means no method, and the attribute is dropped.
      Object[] args =
      { attrValue };

      String methodName = "";

      //Try to find method for Xml Tag First
      Throwable e = null;

      methodName = "setXml" + attrName;

      if( invocator.invokeVoidMethod( o, methodName, args ) )
      {
         return;
      }

      e = invocator.getException();

      if( e != null )
      {
         String msg = "src_ex : " + e.getMessage() + ", Tag Attribute not set, method Exception: "
                     + StringUtil.printString( "Object", ClassUtil.getShortClassName( o ) + StringUtil.printString( "Method", methodName )
                                 + StringUtil.printString( "Attribute", attrName ) + StringUtil.printString( "value", attrValue ) );

         log.error( msg );

         throw new XmlDataBinderException( msg, e );
      }

      methodName = "set" + attrName;

      if( invocator.invokeVoidMethod( o, methodName, args ) )
      {
         return;
      }

      e = invocator.getException();

      if( e != null )
      {
         String msg = "src_ex : " + e.getMessage() + ", Tag Attribute not set, method Exception: "
                     + StringUtil.printString( "Object", ClassUtil.getShortClassName( o ) + StringUtil.printString( "Method", methodName )
                                 + StringUtil.printString( "Attribute", attrName ) + StringUtil.printString( "value", attrValue ) );

         log.error( msg );

         throw new XmlDataBinderException( msg, e );
      }

      if( !smartDebugLevel )
      {
         MethodNotFoundException setterException = new MethodNotFoundException( "Object method '" + ClassUtil.getShortClassName( o ) + "." + methodName
                     + "(" + MethodInvocator.displayMethodParams( args ) + ")' not found" );

         if( log.isDebugEnabled() )
         {
            log.debug( "MethodNotFoundException: " + setterException.getMessage() );
         }
      }
   }


   /**
    * 
    * @param o
    * @param namedObjets
    * @throws XmlDataBinderException
    */
   private void xmlAttributesToObject( Object o, NamedObjectList namedObjets )
         throws XmlDataBinderException
   {
      // Every entry, including the xmlVersion placeholder, is offered to the object's setters, and
      // entries without a matching setter are ignored. The invocator field must already be set;
      // the reading entry points set it.
      int length = namedObjets.size();

      String attrName;

      Object attrValue;

      for( int loopIndex = 0; loopIndex < length; loopIndex++ )
      {
         attrName = namedObjets.getName( loopIndex );

         attrValue = namedObjets.getValue( loopIndex );

         invokeSetXmlAttribute( o, invocator, attrName, attrValue );
      }
   }
   
   /**
    * 
    * @param o
    * @param elem
    * @param childObject
    * @param action
    * @param ex
    * @throws Throwable
    */
   private void xmlTagActionAfterRead( Object o, Element elem, Object childObject, String action, Throwable ex )
      throws Throwable
   {
      // Nothing is called when the element, parent or child object is missing.
      if( elem == null || o == null || childObject == null )
      {
         return;
      }

      Object[] params = null;

      if ( ex == null )
      {
         params = new Object[]{childObject};
      }
      else
      {
         params = new Object[]{childObject, ex};
      }
         
      String nodeName = elem.getNodeName();

      // The method is looked up on the parent: action "validate" with tag item calls
      // validateXmlTagitem(child), and "unValidate" adds the caught throwable as a second
      // argument.
      String methodName = action + "XmlTag" + nodeName;

      Throwable e = null;

      if( invocator.invokeVoidMethod( o, methodName, params ) )
      {
         if( log.isDebugEnabled() )
         {
            log.debug( "Success for " + StringUtil.printString( "action", action ) 
                          + StringUtil.printString( "Method", methodName ) 
                          + StringUtil.printString( "ObjectName", ClassUtil.getShortClassName( o ) )
                          + StringUtil.printString( "TagName", nodeName ) );
         }
         return;
      }

      // A failure inside the called method is thrown as is when it carries parameters; otherwise
      // it is wrapped with method, class and tag and logged.
      e = invocator.getException();

      if( e != null )
      {

         if( e instanceof ExceptionParameters )
         {
            throw e;
         }

         XmlDataBinderException ex2 = new XmlDataBinderException( e );

         ex2.addParameter( "Method", methodName );
         ex2.addParameter( "ObjectName", ClassUtil.getShortClassName( o ) );
         ex2.addParameter( "TagName", nodeName );
         if ( ex != null )
         {
            ex2.addParameter( "Exception source message", ex.getMessage() );
            ex2.addParameter( "Exception source type", ex.getClass().getName() );
         }

         log.error( "Introspection failed during " + action + " on " + ClassUtil.getShortClassName( o ) + "." + methodName, ex2 );
         throw ex2;
      }

      if( log.isDebugEnabled() && ( !smartDebugLevel ) )
      {
         log.debug( "Tag Attribute not " + action + ", method not found: " + StringUtil.printString( "method", methodName )
                     + StringUtil.printString( "object", ClassUtil.getShortClassName( o ) ) 
                     + StringUtil.printString( "tagElement", nodeName )
                     + StringUtil.printString( "exception", "Method not found" ) );
      }
      
      // When no method is found, the unValidate path throws the original error again, so a parent
      // without an unValidate handler does not swallow it; the validate path just ends.
      if ( ex != null )
      {
         throw ex;
      }
      
   }

   /**
    * isFilterMatchAttributes<br>
    * 
    * Check interesting attributes
    * 
    * @param attrList
    * @param attrFilter
    * @return
    */
    protected boolean isFilterMatchAttributes(NamedObjectList attrList, NamedObject attrFilter)
   {
      // True as soon as one attribute compares equal to the filter by NamedObject.compareTo; null
      // entries are skipped and an empty list gives false.
      for (int i = 0; i < attrList.size(); i++)
      {
         NamedObject currentAttr = (NamedObject) attrList.get(i);         
         if ( currentAttr != null  &&  currentAttr.compareTo(attrFilter) == 0 )
         {
            return true;
         }
      }
      return false;
   }

   
   /**
    * 
    * @param o
    * @param nodeList
    * @param tagNameFilter
    * @param attrFilter
    * @throws XmlDataBinderException
    * @throws XmlDateTimeException
    * @throws XmlDurationException
    */
   private void xmlElementsToObjects( Object o, NodeList nodeList, String tagNameFilter, NamedObject attrFilter )
         throws XmlDataBinderException, XmlDateTimeException, XmlDurationException
   {

      int length = nodeList.getLength();

      Node n;

      Object subObject;

      Element elem;

      NamedObjectList namedObjets;

      int type;

      String parentTagName;

      for( int loopIndex = 0; loopIndex < length; loopIndex++ )
      {

         n = nodeList.item( loopIndex );
         subObject = null; //reset
         elem = null; //reset

         type = n.getNodeType();

         // The attribute list is built for every node, text nodes included, before the type check.
         namedObjets = xmlAttributesToNamedObjectList( n );
                  
         // The filter only drops nodes named tagNameFilter that have no matching attribute.
         // Recursive calls pass no filter, so it only screens the top-level list.
         if ( attrFilter != null )
         {
            if (n.getNodeName().equals(tagNameFilter) && !isFilterMatchAttributes(namedObjets, attrFilter))
               continue;
         }

         // Element nodes, and documents through their root element, yield a child object; text and
         // other nodes leave subObject null and are skipped.
         if( type == Node.ELEMENT_NODE )
         {

            elem = (Element)n;

            subObject = xmlTagToObject( o, elem, namedObjets );
         }

         if( type == Node.DOCUMENT_NODE )
         {
            elem = ( (Document)n ).getDocumentElement();
            subObject = xmlTagToObject( o, elem, namedObjets );
         }

         // A null child, as from a setter-only read or a tag the reader refused, stops processing
         // here: no attributes, children or validation follow.
         if( ( subObject != null ) && ( elem != null ) )
         {
            parentTagName = getParentTagName( elem );

            try
            {
               if( !( subObject instanceof XmlTagElementReadable ) && elem.hasAttributes() )    
               { //xmlAttributesToObject not necessary when readXmlTag inherits XmlTagElementReadable: EXCEPTION PARAMS
                  xmlAttributesToObject( subObject, namedObjets );
               }

               // Children are read into the new child object before the parent validates it, so
               // validation sees a fully populated object.
               if( elem.hasChildNodes() )
               {
                  //Recursive call for all children
                  xmlElementsToObjects( subObject, elem.getChildNodes(), null, null );

               }

               // Now its time to validate similar to readXmlTag: 
               
               if ( o instanceof XmlTagElementReadable )
               {
                  ((XmlTagElementReadable) o).validateXmlTag( parentTagName, elem.getNodeName(), subObject );
               } else
               {
                  // Parents without XmlTagElementReadable are validated reflectively through
                  // validateXmlTag<tag>, and a missing method is not an error here.
                  xmlTagActionAfterRead(o, elem, subObject, "validate", null);
               }
            } catch( Throwable ex1 )
            {
               // Any failure while filling or validating the child goes to the parent's unValidate
               // hook. If that hook returns normally, the error is absorbed and the loop continues
               // with the next node.
               String msgEx1 = "Error during reading Xml Data, trying unvalidate tag:"
                  + StringUtil.printString( "ObjectName", ClassUtil.getShortClassName( subObject ) )
                  + StringUtil.printString( "TagName", elem.getNodeName() );
               log.warn( msgEx1 );
               
               try 
               {
                  if ( o instanceof XmlTagElementReadable )
                  {
                     ((XmlTagElementReadable) o).unValidateXmlTag( parentTagName, elem.getNodeName(), subObject, ex1 );
                  } else
                  {
                     xmlTagActionAfterRead( o, elem, subObject, "unValidate", ex1 );
                  }
               } catch( Throwable ex2 )
               {
                  // A failure from the unValidate path ends the read. XmlDataBinderException is
                  // rethrown unchanged, other parameter-carrying errors are wrapped unchecked
                  // without extra context, and anything else is wrapped with tag, object and
                  // parent names, logged and thrown.
                  if( ex2 instanceof ExceptionParameters )
                  {
                     if ( ex2 instanceof XmlDataBinderException )
                     {
                        throw ( XmlDataBinderException)ex2;
                     }
                     throw new XmlDataBinderUncheckedException( ex2 );
                  }
                  XmlDataBinderUncheckedException ex = new XmlDataBinderUncheckedException( "Error during reading Xml Data, leave Object", ex2 );

                  ex.addParameter( "Failure:", "xmlElementsToObjects" );
                  ex.addParameter( "TagName", elem.getNodeName() );
                  ex.addParameter( "ObjectName", o.getClass().getName() );
                  ex.addParameter( "SubObject", ClassUtil.getShortClassName( subObject ) );
                  ex.addParameter( "ParentTagName", parentTagName );
                  ex.addParameter( "Exception source message", ex2.getMessage() );
                  ex.addParameter( "Exception source type", ex2.getClass().getName() );

                  String msgEx2 = "Error during reading Xml Data, leave Object"
                      + StringUtil.printString( "Object", ClassUtil.getShortClassName( subObject ) )
                      + StringUtil.printString( "tag Element", elem.getNodeName() );

                  log.error( msgEx2, ex );

                  throw ex;
               }
            }
         }
      }
   }


   /**
    * 
    * @param aDoc
    * @param anObject
    * @param aTag
    * @throws XmlDataBinderException
    */
   public void xmlToObjects( Document aDoc, Object anObject, String aTag )
         throws XmlDataBinderException
   {

      xmlToObjects( aDoc, anObject, aTag, null );
   }

   /**
    * 
    * @param aDoc
    * @param anObject
    * @param aTag
    * @param attrFilter
    * @throws XmlDataBinderException
    */
   public void xmlToObjects( Document aDoc, Object anObject, String aTag, NamedObject attrFilter )
         throws XmlDataBinderException
   {
      if( aTag == null )
      {
         throw new InvalidParameterException( "Parameter Xml tag 'aTag' is null" );
      }

      if( anObject == null )
      {
         throw new InvalidParameterException( "Parameter root Object 'anObject' is null" );
      }

      //verify document passing
      if( aDoc == null )
      {
         throw new InvalidParameterException( "Parameter Dom Document 'aDoc' is null" );
      }

      NodeList children = null;

      // Every element named aTag anywhere in the document is bound to anObject, not only the root.
      children = aDoc.getElementsByTagName( aTag );

      if( children == null )
      {
         return;
      }

      // Reading needs an invocator; the shared cached instance is installed when none is set and
      // stays set for later calls.
      if( getInvocator() == null )
      {
         setInvocator( CachedMethodInvocator.getInstance() );
      }

      try
      {
         xmlElementsToObjects( anObject, children, aTag, attrFilter );
      } catch( Exception e )
      {
         
         String msg = "Error during reading Xml Data, leave Object";
         
         // Parameter-carrying exceptions get the root tag and object added and keep their
         // identity; others are wrapped and logged. Types that are neither binder exception are
         // wrapped once more in XmlDataBinderException.
         ExceptionParameters ex;
         if ( e instanceof ExceptionParameters)
         {
            ex = (ExceptionParameters) e;
         } 
         else 
         {
            ex = new XmlDataBinderUncheckedException( "Error during reading Xml Data, leave Object", e );

            ex.addParameter( "Failure:", "xmlToObjects" );
            ex.addParameter( "Exception source message", e.getMessage() );
            ex.addParameter( "Exception source type", e.getClass().getName() );
         }
         
         ex.addParameter( "rootTagName", aTag );
         ex.addParameter( "rootObject", ClassUtil.getShortClassName( anObject ) );
         
         if ( !( e instanceof ExceptionParameters ) )
         {
            log.error( msg, (Exception) ex );
         }

         if( ex instanceof XmlDataBinderException) 
         {
            throw (XmlDataBinderException)ex;
         } else if ( ex instanceof XmlDataBinderUncheckedException) 
         {
            throw (XmlDataBinderUncheckedException)ex;
         }
         
         // any other exception type
         throw new XmlDataBinderException( msg, (Throwable) ex );
      }
   }


   /**
    * 
    * @param elem
    * @return
    * @throws XmlDateTimeException
    * @throws XmlDurationException
    */
   protected Object getXmlTagValue( Element elem )
         throws XmlDateTimeException, XmlDurationException
   {

      Object elemValue = null;

      //First look if the tag has a schema type known by Xerces
      elemValue = getXmlElementType( elem );

      // When getXmlElementType gives nothing, as for non-Xerces elements, the value is rebuilt
      // from the element's own text.
      if( elemValue != null )
      {
         return elemValue;
      }

      //not a referenced tag: concat its text and cdata nodes

      NodeList children = null;

      if( elem.hasChildNodes() )
      {
         children = elem.getChildNodes();
         // text can be devided by entity, so concat all pieces
         elemValue = concatAllPieceOfTextNode(children);
      } else
      {
         // Under DOM an element's node value is null, so a childless element gives null here.
         elemValue = elem.getNodeValue();
      }

      return elemValue;
   }


   /**
    * @param elem
    * @return
    */
   public String getParentTagName( Element elem )
   {

      String parentTagName;

      // Document parents and other '#'-named parents give an empty string, so a root element's
      // parent tag name is "" and never null.
      Node parentNode = elem.getParentNode();

      parentTagName = ( parentNode == null ) ? null : parentNode.getNodeName();

      if( ( parentTagName != null ) && ( !parentTagName.startsWith( "#" ) ) )
      {
         return parentTagName;
      }
      
      return "";
   }

   /**
    * @param elem
    * @return
    */
   public String getFullTagName( Element elem )
   {
      // Walks up to the document joining names with dots: item inside order gives "order.item",
      // and a detached element gives just its own name.
      String fullTagName = elem.getNodeName();
      Node parentNode = elem.getParentNode();

      while (true)
      {
         String parentTagName = ( parentNode == null ) ? null : parentNode.getNodeName();

         if( ( parentTagName == null ) || ( parentTagName.startsWith( "#" ) ) )
         {
            break;
         }
         
         fullTagName = parentTagName + '.' + fullTagName;
         parentNode = parentNode.getParentNode();
      }
      
      return fullTagName;
   }

   /**
    * Returns true if the element has a child other than text, cdata, comment or attribute nodes
    * 
    * @param elem 
    * @return
    */
   private boolean hasTextNodeChild(Element elem)
   {
      boolean hasSubElem = false;

      // Stops at the first child that is an element or another non-text node; readXmlTag uses the
      // result to extract text only for leaf elements.
      for( Node child = elem.getFirstChild(); child != null; child = child.getNextSibling() )
      {
         int nodeType = child.getNodeType();

         if( nodeType == Node.TEXT_NODE || 
             nodeType == Node.CDATA_SECTION_NODE ||
             nodeType == Node.COMMENT_NODE ||
             nodeType == Node.ATTRIBUTE_NODE )
         {
            continue;
         }

         hasSubElem = true;
         break;
      }
      
      return hasSubElem;
   }
   
   /**
    * 
    * @param xmlReader
    * @param elem
    * @param attributes
    * @return
    * @throws XmlDateTimeException
    * @throws XmlDurationException
    * @throws XmlDataBinderException
    */
   protected Object readXmlTag( XmlTagElementReadable xmlReader, Element elem, Map attributes )
         throws XmlDateTimeException, XmlDurationException, XmlDataBinderException
   {
      Object subObject = null;

      String nodeName = elem.getNodeName();

      String parentTagName = getParentTagName( elem );

      String textNode = null;

      Object elemValue = null;
      
      // Container elements get no text value, so the reader receives null for them.
      boolean hasSubElem = hasTextNodeChild(elem);
      
      if( !hasSubElem )
      {
         elemValue = getXmlTagValue( elem );
         textNode = ( elemValue == null ) ? null : elemValue.toString();
      }

      try
      {
         // A reader that refuses the tag leaves subObject null, so the caller skips its
         // attributes, children and validation.
         if( xmlReader.isXmlTagReadable( parentTagName, nodeName ) )
         {
        	 Object mappedValue = textNode;
        	 
        	 // With a read mapper the value is looked up by the element's dotted path, such as
        	 // "order.item", together with the attribute map and mappingContext.
        	 if ( readMapper != null )
        	 {
        		 String fullTagName = getFullTagName( elem );
        		 mappedValue = readMapper.getMappedValue( fullTagName, mappedValue, attributes, mappingContext );
        		 // When the mapper reports changes to the DOM, the mapped value overwrites the
        		 // first child node's value and the element's attributes are rebuilt from the map.
        		 // The placeholder xmlVersion "1.0" is dropped first so it does not become a real
        		 // attribute, which also removes it from the map passed to the reader; any other
        		 // version value stays.
        		 if ( readMapper.reportChangesToDOM() )
        		 {
        			 if ( mappedValue != null )
        		     {
        				 Node child = elem.getFirstChild();
        	        	 if ( child != null )
        	        	 {
        	        		 child.setNodeValue( mappedValue.toString() );
        	        	 }
        		     }
        			 
        			 String xmlVersion = (String) attributes.get( "xmlVersion" );
        			 
        			 if ( xmlVersion != null && xmlVersion.equalsIgnoreCase( "1.0" ) )
        			 {
        				 attributes.remove( "xmlVersion");
        			 }
        				 
        			 setElementAttributes( elem, attributes, true );
        		 }
        	 }
      
        	 // The mapped value, or the raw text when there is no mapper, is passed as a string
        	 // together with the parent tag name and the attributes.
        	 subObject = xmlReader.readXmlTag( parentTagName, nodeName, ( mappedValue == null ) ? null : mappedValue.toString(), attributes );
         }
      } catch( Exception e )
      {
         String msg = "Error during reading Xml Data, leave Object";
         
         // Here the error is always logged before being thrown, with tag, parent, reader, value
         // and attribute map added.
         ExceptionParameters ex;
         
         if ( e instanceof ExceptionParameters)
         {
            ex = (ExceptionParameters) e;
         } 
         else 
         {
            ex = new XmlDataBinderUncheckedException( "Error during reading Xml Data, leave Object", e );

            ex.addParameter( "Failure:", "xmlToObjects" );
            ex.addParameter( "Exception source message", e.getMessage() );
            ex.addParameter( "Exception source type", e.getClass().getName() );
         }

         ex.addParameter( "rootTagName", nodeName );
         ex.addParameter( "rootParentTagName", parentTagName );
         ex.addParameter( "reader", ClassUtil.getShortClassName( xmlReader ) );
         ex.addParameter( "elemValue", LogUtil.makeLoggableString( elemValue, true ) );
         ex.addParameter( "map", attributes );
         log.error( msg,  (Throwable) ex );
         
         
         if( ex instanceof XmlDataBinderException) 
         {
            throw (XmlDataBinderException)ex;
         } else if ( ex instanceof XmlDataBinderUncheckedException) 
         {
            throw (XmlDataBinderUncheckedException)ex;
         }
         
         // any other exception type
         throw new XmlDataBinderException( msg, (Throwable) ex );
      }

      if( log.isDebugEnabled() )
      {
         log.debug( "Success reading Tag Element: " + StringUtil.printString( "Object", ClassUtil.getShortClassName( xmlReader ) ) + StringUtil.printString(
                     "elemValue", LogUtil.makeLoggableString( elemValue, true ) ) + StringUtil.printString( "map", attributes )
                     + StringUtil.printString( "result", subObject ) );
      }

      return subObject;
   }

   
   /**
    * 
    * @param o
    * @param elem
    * @param namedObjects
    * @return
    * @throws XmlDataBinderException
    * @throws XmlDateTimeException
    * @throws XmlDurationException
    */
   public Object xmlTagToObject( Object o, Element elem, NamedObjectList namedObjects )
         throws XmlDataBinderException, XmlDateTimeException, XmlDurationException

   {

      Object subObject = null;

      if( elem == null )
      {
         throw new InvalidParameterException( "Parameter Xml tag 'elem' is null" );
      }

      if( o == null )
      {
         throw new InvalidParameterException( "Parameter root Object 'o' is null" );
      }

      // A plain MethodInvocator is installed when none is set, so direct callers can use this
      // method without going through xmlToObjects.
      if( invocator == null )
      {
    	  invocator = new com.dalrolia.common.core.bytecode.MethodInvocator();
      }

      // Attribute values are flattened to strings, so typed values such as XmlDateTime reach the
      // read methods in their toString form; the xmlVersion placeholder is included.
      Map<String,String> map = new HashMap<String,String>();

      for( int i = 0; i < namedObjects.size(); i++ )
      {

         map.put( namedObjects.getName( i ), namedObjects.getValue( i ).toString() );
      }

      String nodeName = elem.getNodeName();

      String methodName = "readXmlTag" + nodeName;

      Throwable e = null;

      // XmlTagElementReadable parents handle the tag themselves and skip the reflective calls
      // entirely.
      if( o instanceof XmlTagElementReadable )
      {
         return readXmlTag( (XmlTagElementReadable)o, elem, map );
      }

      // Unlike readXmlTag, this path takes a value even for elements with child elements, and the
      // value may be a typed object rather than a string.
      Object elemValue = getXmlTagValue( elem );
      Object mappedValue = elemValue;
      
      if( readMapper != null ) 
      {
		 String fullTagName = getFullTagName( elem );         
		 mappedValue = readMapper.getMappedValue( fullTagName, elemValue, map, mappingContext );
		 // Same DOM write-back as in readXmlTag: the first child's value is replaced, the
		 // placeholder version is dropped from the map, and the attributes are rebuilt from the
		 // map.
		 if ( readMapper.reportChangesToDOM() )
		 {
			 if ( mappedValue != null )
		     {
				 Node child = elem.getFirstChild();
	        	 if ( child != null )
	        	 {
	        		 child.setNodeValue( mappedValue.toString() );
	        	 }
		     }
			 String xmlVersion = map.get( "xmlVersion" );
			 
			 if ( xmlVersion != null && xmlVersion.equalsIgnoreCase( "1.0" ) )
			 {
				 map.remove( "xmlVersion");
			 }
				 
			 setElementAttributes( elem, map, true );
		}
      }
      
      // Calls readXmlTag<tag>(value, map) on the parent (tag item calls readXmlTagitem) and uses
      // its return value as the child object.
      if( invocator.invokeMethod( o, Object.class, methodName, new Object[]{mappedValue, map} ) )
      {
         subObject = invocator.getResult();

         if( log.isDebugEnabled() )
         {
            log.debug( "Success reading Tag Element: " + StringUtil.printString( "method", methodName )
                        + StringUtil.printString( "Object", ClassUtil.getShortClassName( o ) ) + StringUtil.printString(
                        "elemValue", LogUtil.makeLoggableString( elemValue, true ) ) + StringUtil.printString( "map", map )
                        + StringUtil.printString( "result", subObject ) );
         }

         return subObject;
      }

      // A method that was found but failed is wrapped with method, class, tag, value and map,
      // logged and thrown.
      e = invocator.getException();

      if( e != null )
      {
         XmlDataBinderException ex = new XmlDataBinderException( e );

         ex.addParameter( "Method", methodName );
         ex.addParameter( "ObjectName", ClassUtil.getShortClassName( o ) );
         ex.addParameter( "TagName", nodeName );
         ex.addParameter( "Exception source message", e.getMessage() );
         ex.addParameter( "Exception source type", e.getClass().getName() );
         ex.addParameter( "elemValue", LogUtil.makeLoggableString( elemValue, true ) );
         ex.addParameter( "map", map.toString() );

         log.error( "Introspection failed while reading tag " + nodeName, ex );

         throw ex;
      }

      // Without a read method the tag is treated as a simple property, and its value goes to
      // setXml<tag> or set<tag> below. Null is returned afterwards, so the element's attributes
      // and children are not bound.
      if( log.isDebugEnabled() && ( !smartDebugLevel ) )
      {
         log.debug( "Tag Element not read, method not found: " + StringUtil.printString( "method", methodName )
                     + StringUtil.printString( "Object", ClassUtil.getShortClassName( o ) ) + StringUtil.printString(
                     "elemValue", LogUtil.makeLoggableString( elemValue, true ) ) + StringUtil.printString( "map", map ) + " --> (try setter)" );
      }

      //****************************************
      //   SET XML  Tag 
      //****************************************
      //try to read setter:

      invokeSetXmlAttribute( o, invocator, nodeName, mappedValue );

      return null;
   }
   
   
   /**
    * 
    * @param grammarClassName
    * @throws SAXNotRecognizedException
    */
   public void setGrammarPool( String grammarClassName )
         throws SAXNotRecognizedException
   {
      // Null selects the Xerces default grammar pool class. The class is loaded by name and
      // created with its no-argument constructor, and any failure surfaces as
      // SAXNotRecognizedException naming the class.
      if( grammarClassName == null )
      {
         grammarClassName = "org.apache.xerces.util.XMLGrammarPoolImpl";
      }

      // now create a grammar pool if so desired
      try
      {
         Class<?> poolClass = Class.forName( grammarClassName );
         Object grammarPool = poolClass.newInstance();
         // The pool is set on the current parser only; a later initParser creates a parser without
         // it.
         parser.setProperty( "http://apache.org/xml/properties/internal/grammar-pool", grammarPool );
      } catch( Exception e )
      {
         throw new SAXNotRecognizedException( "Cannot create valid object instance from : " + grammarClassName );
      }
   }
   
   /**
    * 
    * @param keyValues
    */
   protected void setProperty( Map<?,?> keyValues )
   {
	   Iterator<?> iter = keyValues.keySet().iterator();

      while( iter.hasNext() )
      {
         String property = (String)iter.next();
         Object value = keyValues.get( property );

         try
         {
            // The grammar-pool property is given as a class name and instantiated, not passed
            // through. Unrecognised or unsupported properties are logged as warnings, and the
            // remaining ones are still applied.
            if( property.equals( "http://apache.org/xml/properties/internal/grammar-pool" ) )
            {
               setGrammarPool( (String)value );
            } else
            {
               parser.setProperty( property, value );
            }
         } catch( SAXNotRecognizedException e )
         {
            log.warn( "warning: Parser does not recognize property (" + property + ")" + StringUtil.printString( "value", value ) );
         } catch( SAXNotSupportedException e )
         {
            log.warn( "warning: Parser does not support proerty (" + property + ")" );
         }
      }
   }
   

   /**
    * 
    * @param keyValues
    */
   protected void setFeature( Map<String,Boolean> keyValues )
   {
      Iterator<String> iter = keyValues.keySet().iterator();

      while( iter.hasNext() )
      {
         String key = iter.next();
         Boolean b = keyValues.get( key );
         setFeature( key, b.booleanValue() );
      }
   }

   /**
    * 
    * @param key
    * @param state
    */
   protected void setFeature(String key, boolean state)
   {
      try
      {
         // Features the parser rejects are logged and skipped, not thrown.
         parser.setFeature( key, state );
      } catch( SAXException e )
      {
         log.warn( "warning: Parser does not support feature (" + key + ")" );
      }
   }

   /**
    * 
    */
   protected void setFeature()
   {
      // Pushes the current namespace and validation flags to the parser; initParser and
      // validateDocument call this so later flag changes reach the parser.
      setFeature( "http://xml.org/sax/features/namespaces", namespaces );
      setFeature( "http://xml.org/sax/features/validation", validation );
      setFeature( "http://apache.org/xml/features/validation/schema", schemaValidation );
      setFeature( "http://apache.org/xml/features/validation/schema-full-checking", schemaFullChecking );
   }

   /**
    * 
    * @param smartDebugLevel
    */
   public void setSmartDebugLevel( boolean smartDebugLevel )
   {
      this.smartDebugLevel = smartDebugLevel;
   }


   /**
    * 
    * @param catchErrors
    */
   public void setCatchErrors( boolean catchErrors )
   {
      this.catchErrors = catchErrors;
   }

   /**
    * 
    * @return
    */
   public Document getTemporaryOutputDocument()
   {

      // Returns a standalone document holding a deep copy of the last written root element; any
      // failure during the copy gives null.
      Document tmpDoc = new DocumentImpl();

      try
      {
         // The element belongs to the written document, so a copy of it is taken in.
         tmpDoc.appendChild( tmpDoc.importNode( outputNewElem, true ) );

         return tmpDoc;

      } catch( Exception e )
      {
      }

      return null;
   }
   
   /**
    * 
    * @return
    */
   public boolean isValidationOn() {
      // Reflects the last setValidating call, which is true after construction; the schema-key
      // methods add nothing while it is false.
      return validation;
   }

   /**
    * 
    * @return
    */
   public boolean isCatchErrorsOn() {
     return catchErrors;
   }

   /**
    * 
    * @return
    */
   public boolean isSchemaLocationEnabled() 
   {
      return schemaLocationEnabled;
   }

   /**
    * 
    * @param schemaLocationEnabled
    */
   public void setSchemaLocationEnabled(boolean schemaLocationEnabled) 
   {
      this.schemaLocationEnabled = schemaLocationEnabled;
   }

   /**
    * 
    * @return
    */
   public String getProductNameSpace() {
      // Null until set, and it must be set before addSchemaKeyToTag writes schema locations.
      return productNameSpace;
   }

   /**
    * 
    * @param productNameSpace
    */
   public void setProductNameSpace(String productNameSpace) {
      this.productNameSpace = productNameSpace;
   }

   /**
    * 
    * @return
    */
   public XmlSchemaManager getSchemaMngr() {
      return schemaMngr;
   }

   /**
    * 
    * @param schemaMngr
    */
   public void setSchemaMngr(XmlSchemaManager schemaMngr) {
      this.schemaMngr = schemaMngr;
   }

   /**
    * 
    * @return
    */
   public XmlTagAttributeReadMapper getReadMapper()
   {
      return readMapper;
   }
   /**
    * 
    * @param readMapper
    */
   public void setReadMapper( XmlTagAttributeReadMapper readMapper )
   {
      // Takes effect on the next read; null turns value mapping off.
      this.readMapper = readMapper;
   }
   /**
    * 
    * @return
    */
   public XmlTagAttributeWriteMapper getWriteMapper()
   {
      return writeMapper;
   }
   /**
    * 
    * @param writeMapper
    */
   public void setWriteMapper( XmlTagAttributeWriteMapper writeMapper )
   {
      this.writeMapper = writeMapper;
   }

   /**
    * 
    * @return
    */
   public Map getMappingContext()
   {
      return mappingContext;
   }
   
   /**
    * 
    * @param mappingContext
    */
   public void setMappingContext( Map mappingContext )
   {
      this.mappingContext = mappingContext;
   }

}
