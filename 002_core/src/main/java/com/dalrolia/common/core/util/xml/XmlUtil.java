package com.dalrolia.common.core.util.xml;

import com.dalrolia.common.core.interfaces.XmlSchemaManager;
import com.dalrolia.common.core.interfaces.XmlTagAttributeReadMapper;
import com.dalrolia.common.core.interfaces.XmlTagAttributeWriteMapper;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.util.log.LogUtil;
import com.dalrolia.common.core.util.property.FilePropertyUtil;
import com.dalrolia.common.core.xml.BasicXmlDataBinder;
import com.dalrolia.common.core.xml.XmlDataBinder;
import com.dalrolia.common.core.xml.XmlDataBinderException;
import com.dalrolia.common.core.xml.XmlDataBinderUncheckedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

/**
 * This class provides a set of static methods to help XML binding.
 */
public final class XmlUtil
{	
    private static final Log log = LogFactory.getLog(XmlUtil.class);

    /*** The SchemaManager */
    private static XmlSchemaManager schemaManager = null;
    
    /**
     * Set only by setSchemaManager. True means the stored manager, possibly null, is final for
     * getSchemaManager.
     */
    private static boolean schemaManagerInitialized=false;
    
    /** Generic Property name for a SchemaManager: {@value} */
    public static final String SCHEMA_MANAGER_PROPERTY="schemaManager.class";
    
    /** Key of a SchemaManager in the options: {@value} */
    public static final String SCHEMA_MANAGER_KEY="schemaManager";
    
    /**
     * This will get a SchemaManager using the SCHEMA_MANAGER_PROPERTY.
     * @return the {@link XmlSchemaManager} or null if not available
     */
    protected static XmlSchemaManager getSchemaManagerUsingProperty()
    {
    	String schemaManagerClassName=FilePropertyUtil.getCommonCoreProperty(SCHEMA_MANAGER_PROPERTY);
    	return getSchemaManagerUsingClassName(schemaManagerClassName);
    }
    /**
     * You can use this method to read a schemaManager using a ClassName: i.e. the ClassName of the SchemaManager you want to load.
     * @param schemaManagerClassName
     * @return the {@link XmlSchemaManager} or null if not available
     */
    protected static XmlSchemaManager getSchemaManagerUsingClassName(String schemaManagerClassName)
    {
        XmlSchemaManager schemaMngr = null;
        
        // A missing property yields null without any class loading.
        if (schemaManagerClassName==null)
        {
        	return schemaMngr;
        }
        
        try
        {
            // The class needs an accessible no-argument constructor. A class that loads but is not
            // an XmlSchemaManager gives null with no log entry. Only the three caught exceptions
            // are logged, at debug level. Anything else thrown while loading or constructing
            // propagates.
            Class clazz = Class.forName(schemaManagerClassName);
            Object instance = clazz.newInstance();
            if (instance instanceof XmlSchemaManager)
            {
                schemaMngr = (XmlSchemaManager) instance;
            }
        }
        catch (InstantiationException e)
        {
        	// to avoid failing we simply log the exception
        	log.debug("Cannot instanciate: "+schemaManagerClassName+", Fail to load SchemaManager using Class Name");
        }
        catch (IllegalAccessException e)
        {
        		// to avoid failing we simply log the exception
            	log.debug("Cannot Access: "+schemaManagerClassName+", Fail to load SchemaManager using Class Name");
        }
        catch (ClassNotFoundException e)
        {
        	// to avoid failing we simply log the exception
        	log.debug("Class not found: "+schemaManagerClassName+", Fail to load SchemaManager using Class Name");
        }
        return schemaMngr;
    }

	/**
	 * Set the SchemaManager that will be used.
	 * @param schemaMngr
	 */
	public synchronized static void setSchemaManager(XmlSchemaManager schemaMngr)
	{
		schemaManager=schemaMngr;
		schemaManagerInitialized=true;
	}
	/**
	 * Test wether the SchemaManager is initialized
	 * @return true if the SchemaManager is initialized
	 */
	public synchronized static boolean isSchemaManagerInitialized()
	{
		return schemaManagerInitialized;
	}
	/**
     * Returns the default SchemaManager (static instance that could have been provided using the setSchemaManager() method).
     * If the SchemaManager is null, this method will first try to retrieve a SchemaManager instance using the property :{@value XmlUtil#SCHEMA_MANAGER_PROPERTY}. 
     * If no such property is found, then it will try to instantiate the  class "com.dalrolia.sentinel.share.schema.Schemas" which may be available for Sentinel
     * @see XmlSchemaManager
     * @see XmlUtil#SCHEMA_MANAGER_PROPERTY
     * @return the default SchemaManager
     */
    public synchronized static XmlSchemaManager getSchemaManager()
    {	// the SchemaManager has been initialized: returns it
    	// Once a manager has been set explicitly, even to null, the stored value is returned and
    	// automatic loading is never tried.
    	if (schemaManagerInitialized)
    	{
    		return schemaManager;
    	}
    	
    	// load the SchemaManager named by the property
        if (schemaManager==null)
        {
            schemaManager=getSchemaManagerUsingProperty();
        }
        // Now test if we can load the Sentinel specific SchemaManager : the class "com.dalrolia.sentinel.share.schema.Schemas"
        if (schemaManager==null)
        {
        	// Tried only when the property gave nothing. If this class is absent too, the result
        	// is null.
        	schemaManager=getSchemaManagerUsingClassName("com.dalrolia.sentinel.share.schema.Schemas");
        }
        
        if (schemaManager==null)
        {
            String message = "The default schema manager is not available. Please set a schema manager.";
            log.debug(message);
            // The flag stays false here, so the whole lookup is repeated on the next call.
            schemaManagerInitialized=false;
        }
        return schemaManager;
    }

    /**
	 * Returns the SchemaManager from the options.
	 * If the options is null or if XmlUtil.SCHEMA_MANAGER_KEY is not found in the options or if the value is not a SchemaManager, then the default SchemaManager is retrieved using getSchemaManager().
	 * @see XmlUtil#SCHEMA_MANAGER_KEY
     * @see XmlUtil#getSchemaManager()
	 * @param options the options where Schema manager may be.
	 * @return the {@link XmlSchemaManager} or null if the SchemaManager is not available
	 */
	public static XmlSchemaManager getSchemaManager(Map options)
	{
        XmlSchemaManager schemaMngr = null;
	    if (options!=null)
        {
            Object value=options.get(SCHEMA_MANAGER_KEY);
            // An entry under SCHEMA_MANAGER_KEY takes precedence over the default manager. A value
            // of another type is ignored.
            if (value!=null && value instanceof XmlSchemaManager)
            {
                schemaMngr = (XmlSchemaManager)value;
            }
        }
        if (schemaMngr==null)
        {
            schemaMngr=getSchemaManager();
        }
        return schemaMngr;
	}
    /**
     * Splits xml into the elements named tag, keyed by the double-quoted value of attribute.
     * Matching is plain text, so "<tag" also matches longer names such as "<tagX". A nested
     * element of the same name ends the piece at the inner closing tag. Example: `<a
     * id="1">x</a><a id="2">y</a>` with tag "a" and attribute "id" gives {"1" -> `<a
     * id="1">x</a>`, "2" -> `<a id="2">y</a>`}.
     */
    public final static HashMap cutXml(String xml, String tag, String attribute)
    {
        HashMap map = new HashMap();
        String startTag = "<" + tag;
        String endTag = "</" + tag + ">";

        int startIndex = 0;
        int endIndex = 0;

        while (startIndex > -1)
        {
            startIndex = xml.indexOf(startTag, startIndex);
            endIndex = xml.indexOf(endTag, startIndex);

            if ((startIndex != -1) && (endIndex != -1))
            {
                String xmlPiece = extractString(xml, startTag, endTag, startIndex, false);
                // The attribute must be preceded by a space and quoted with double quotes. The
                // first match anywhere in the piece is used, including inside child elements.
                // Pieces without it are dropped, and for a repeated id the last piece wins.
                String id = extractString(xmlPiece, " " + attribute + "=\"", "\"", 0, true);

                if ((id != null) && (xmlPiece != null))
                {
                    map.put(id, xmlPiece);
                }
            }

            if (startIndex != -1)
            {
                // Resume after the closing tag so the same element is not matched again.
                startIndex = (endIndex != -1) ? endIndex + endTag.length() : -1;
            }
        }

        return map;
    }

    /**
     * With isMarkersExcluded the start marker becomes "<tag>". Only elements written without
     * attributes or spaces then match, and each entry is the content between the markers.
     * Otherwise entries are whole elements with both tags. Example: `<v>1</v><v k="x">2</v>` gives
     * ["1"] when excluded, and both elements when not.
     */
    public final static List cutXmlAndGetListByTag(String xml, String tag, boolean isMarkersExcluded)
    {
        List list = new ArrayList();
        String startTag = "<" + tag;
        String endTag = "</" + tag + ">";

        int startIndex = 0;
        int endIndex = 0;

        if (isMarkersExcluded)
        {
            startTag = startTag + ">";
        }

        while (startIndex > -1)
        {
            startIndex = xml.indexOf(startTag, startIndex);
            endIndex = xml.indexOf(endTag, startIndex);

            if ((startIndex != -1) && (endIndex != -1))
            {
                String xmlPiece = extractString(xml, startTag, endTag, startIndex, isMarkersExcluded);

                if (xmlPiece != null)
                {
                    list.add(xmlPiece);
                }
            }

            if (startIndex != -1)
            {
                startIndex = (endIndex != -1) ? endIndex + endTag.length() : -1;
            }
        }

        return list;
    }

    /**
     * Returns only the first element named tag, with its tags, or null when there is none.
     */
    public final static String cutXmlAndGetFirstOccurenceByTag(String xml, String tag)
    {
        String startTag = "<" + tag;
        String endTag = "</" + tag + ">";

        int startIndex = 0;
        int endIndex = 0;

        startIndex = xml.indexOf(startTag, startIndex);
        // This check looks for the closing tag from the start of the string, while the extraction
        // looks for it after the opening tag, so the result can still be null.
        endIndex = xml.indexOf(endTag, 0);

        if ((startIndex != -1) && (endIndex != -1))
        {
            return extractString(xml, startTag, endTag, startIndex, false);
        }

        return null;
    }

    /**
     * Same scan as cutXml, but returns only the attribute values in document order. Duplicates are
     * kept and elements without the attribute are skipped.
     */
    public final static List cutXmlAndGetListByAttribute(String xml, String tag, String attribute)
    {
        List list = new ArrayList();
        String startTag = "<" + tag;
        String endTag = "</" + tag + ">";

        int startIndex = 0;
        int endIndex = 0;

        while (startIndex > -1)
        {
            startIndex = xml.indexOf(startTag, startIndex);
            endIndex = xml.indexOf(endTag, startIndex);

            if ((startIndex != -1) && (endIndex != -1))
            {
                String xmlPiece = extractString(xml, startTag, endTag, startIndex, false);
                String id = extractString(xmlPiece, " " + attribute + "=\"", "\"", 0, true);

                if ((id != null) && (xmlPiece != null))
                {
                    list.add(id);
                }
            }

            if (startIndex != -1)
            {
                startIndex = (endIndex != -1) ? endIndex + endTag.length() : -1;
            }
        }

        return list;
    }

    /**
     * Shared by the cut methods. It finds start at or after fromIndex and then the first end after
     * it. Nesting is not tracked.
     */
    private final static String extractString(String s, String start, String end, int fromIndex, boolean isMarkersExcluded)
    {
        int startMarker = 0;
        int endMarker = 0;

        if (isMarkersExcluded)
        {
            startMarker = start.length();
            endMarker = end.length();
        }

        // With markers kept this gives the span from the start marker through the end marker. With
        // markers excluded, the end length subtracted here is added back in the substring, leaving
        // only the text between the markers. Example: s = ` id="42" x`, start ` id="`, end `"`,
        // excluded: startIndex = 0 + 5 = 5, the end quote is found at 7, endIndex = 6,
        // substring(5, 7) = "42".
        int startIndex = s.indexOf(start, fromIndex) + startMarker;
        int endIndex = s.indexOf(end, startIndex) - endMarker;

        // A missing start or end marker gives null.
        if ((startIndex >= startMarker) && (endIndex >= 0))
        {
            return s.substring(startIndex, endIndex + end.length());
        }

        return null;
    }

    /////////////////////////////////
    ///////////////////// Reading : Extracting Data from Document 
    ////////////////////////////////

    /*
     * @param tagName optional the Name of the tag in the xml that will be treated as a root of the Document. It can be null or empty
     *        It "null" <xmlRoot> or any similar, its attributeName  will be the implied rootNode.
     * @param inputSource : the XML Document
     * @param reader : the Root Object or List that will contain the result.
     * @param options :the options of the XmlDataBinder : i.e. OnlyExtractDefined, ExtractCDATA, TreatTextNodeAsAttribute,CDataOnTextTag, UseSchema, SchemaKeyAttributeName, UseSchemaKey, LogicOnSchemaKey.
     * @throws XmlDataBinderException : signals an Exception during the binding of the data
     */
    public static void xmlDataToObjects(String tagName, InputSource inputSource, Object reader, Map options) throws XmlDataBinderException
    {
        // Globals are merged in here. The result may be null, and the binder receives it as is.
        options = setOptions(options);
        // reuse the global XmlDataBinder if one has been set, otherwise create a new one
        XmlDataBinder xmlBinder = getGlobalXmlBinder();
        // The shared global binder is used by one call at a time.
        synchronized (xmlBinder != null ? xmlBinder : new Object())
        {
            // Only a newly created binder gets schemas added here. The global binder keeps the schemas
            // it already has, and clearDoc only discards its previous document.
            if (xmlBinder==null)
            {
                xmlBinder = new XmlDataBinder();
                XmlSchemaManager schemaMngr=getSchemaManager(options);
                xmlBinder.addSchemas(schemaMngr);
            }
            else
            {
                xmlBinder.clearDoc();
            }
            // Options are applied again on every call, so the shared global binder always carries the
            // options of the latest call.
            xmlBinder.activateOptions(options);
            xmlBinder.setRootNode(tagName);
            xmlBinder.setRootObject(reader);
            xmlBinder.xmlDataToObjects(inputSource);
        }
    }

    /**
     * An Utility that reads a stream of xml and store it in root Object. 
     * @param tagName optional the Name of the tag in the xml that will be treated as a root of the Document. It can be null or empty
     *        It "null" <xmlRoot> or any similar, its attributeName  will be the implied rootNode.
     * @param data the bytes that Contain the XML Data
     * @param root the Object which be used as the root of the XML document.
     * @param options the options of the binding (cf {@link XmlDataBinder} - This may be <code>null</code>
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static final void xmlToObjects(String tagName, byte[] data, Object root, Map options) throws XmlDataBinderException
    {
        InputSource source = createInputSource(data);

        xmlDataToObjects(tagName, source, root, options);
    }

    /**
     * An Utility that reads a stream of xml and store it in root Object. 
     * The implied rootNode. (i.e. <xmlRoot > or any similar, its attributeName  will be the implied rootNode.
     * @param data the bytes that Contain the XML Data
     * @param root the Object which be used as the root of the XML document.
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static void xmlToObjects(byte[] data, Object root, Map options) throws XmlDataBinderException
    {
        xmlToObjects(null, data, root, options);
    }

    /**
     * An Utility that reads a stream of xml and store it in root Object. 
     * @param tagName optional the Name of the tag in the xml that will be treated as a root of the Document. It can be null or empty
     *        It "null" <xmlRoot> or any similar, its attributeName  will be the implied rootNode.
     * @param xmlReader the Reader that Contains the XML Data
     * @param root the Object which be used as the root of the XML document.
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static final void xmlToObjects(String tagName, Reader xmlReader, Object root, Map options) throws XmlDataBinderException
    {
        InputSource source = createInputSource(xmlReader);

        xmlDataToObjects(tagName, source, root, options);
    }

    /**
     * An Utility that reads a reader of xml and store it in root Object. The implied rootNode (i.e. <xmlRoot > or any similar, its attributeName  will be the implied rootNode.
     * @param xmlReader the reader that Contains the XML Data
     * @param root the Object which will be used as the root of the XML document.
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static final void xmlToObjects(Reader xmlReader, Object root, Map options) throws XmlDataBinderException
    {
        InputSource source = createInputSource(xmlReader);

        xmlDataToObjects(null, source, root, options);
    }

    /**
     * An Utility that reads a string containing an xml and store it in root Object
     * @param tagName optional the Name of the tag in the xml that will be treated as a root of the Document. It can be null or empty
     *        It "null" <xmlRoot> or any similar, its attributeName  will be the implied rootNode.
     * @param xmlString the string  Contains the XML Data
     * @param root the Object which will be used as the root of the XML document.
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static void xmlStringToObjects(String tagName, String xmlString, Object root, Map options) throws XmlDataBinderException
    {
        // Rejected before parsing with an unchecked exception rather than XmlDataBinderException.
        if (xmlString == null)
        {
            throw new IllegalArgumentException("xmlString should not be null");
        }

        try
        {
            // read the xml string thanks to a String Reader
            InputSource inputSource = new InputSource(new StringReader(xmlString));
            xmlDataToObjects(tagName, inputSource, root, options);
        }
        catch (XmlDataBinderException e)
        {
            // The xml text is attached to the exception as "XmlSource" before rethrowing, for both
            // checked and unchecked binder exceptions.
            e.addParameter("XmlSource", xmlString);
            throw e;
        }
        catch (XmlDataBinderUncheckedException e)
        {
            e.addParameter("XmlSource", xmlString);
            throw e;
        }
    }

    /**
     * An Utility that reads a string containing an xml and store it in root Object. 
     * The implied rootNode (i.e. <xmlRoot > or any similar, its attributeName  will be the implied rootNode.
     * @param xmlString the string  Contains the XML Data
     * @param root the Object which will be used as the root of the XML document.
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static void xmlStringToObjects(String xmlString, Object root, Map options) throws XmlDataBinderException
    {
        xmlStringToObjects(null, xmlString, root, options);
    }

    /**
     * An Utility that reads a file containing an xml and store it in root Object. 
     * The implied rootNode (i.e. <xmlRoot > or any similar, its attributeName  will be the implied rootNode.
     * @param fileName the name of the file that Contains the XML Data
     * @param root the Object which will be used as the root of the XML document.
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static void xmlFileToObjects(String tagName, String fileName, Object root, Map options) throws XmlDataBinderException
    {
        String xmlString = null;

        if (fileName == null)
        {
            throw new IllegalArgumentException("fileName should not be null");
        }

        try
        {
            // The whole file is read into memory first, so its text can be attached to a failure
            // as "XmlSource".
            xmlString = EncoderUtil.xmlFileToString(fileName);

            // read the xml string thanks to a String Reader
            InputSource inputSource = new InputSource(new StringReader(xmlString));
            xmlDataToObjects(tagName, inputSource, root, options);
        }
        catch (IOException e)
        {
            // Only read failures are wrapped here, carrying the file name.
            throw new XmlDataBinderException("Cannot open input file " + StringUtil.printString("fileName", fileName), e);
        }
        catch (XmlDataBinderException e)
        {
            e.addParameter("XmlSource", xmlString);
            throw e;
        }
        catch (XmlDataBinderUncheckedException e)
        {
            e.addParameter("XmlSource", xmlString);
            throw e;
        }
    }

    /**
     * An Utility that reads a file containing an xml and store it in root Object. The implied rootNode. (i.e. <xmlRoot > or any similar, its attributeName  will be the implied rootNode.
     * @param fileName the name of the file that Contains the XML Data
     * @param root the Object which will be used as the root of the XML document.
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static void xmlFileToObjects(String fileName, Object root, Map options) throws XmlDataBinderException
    {
        xmlFileToObjects(null, fileName, root, options);
    }

    ////////////////////////////////////////////
    //////////////////// Generate XML from Objects :
    ///////////////////////////////////////////

    /**
     * creates a xml Document from the objects and places it in the writer.
     * @param tagName optional the Name of the tag in the writer that will be treated as a root of the Document. It can be null or empty.
     *        It "null" <xmlRoot> or any similar, its attributeName  will be the implied rootNode.
     * @param objectToWrite the Object which contains the data
     * @param writer the destination of the outputStream.
     * @param schemas with the schema. Optional the schemas for xml : i.e.  the arguments of the xmlns parameter
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @return true if the Write has been successfull.
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static boolean objectsToXml(String tagName, Object objectToWrite, Writer writer, String[] schemas, Map options) throws XmlDataBinderException
    {
        options = setOptions(options);
        XmlDataBinder xmlBinder = getGlobalXmlBinder();
        // The shared global binder is used by one call at a time.
        synchronized (xmlBinder != null ? xmlBinder : new Object())
        {
            if (xmlBinder==null)
            {
                xmlBinder = new XmlDataBinder();
                XmlSchemaManager schemaMngr = getSchemaManager(options);
                xmlBinder.addSchemas(schemaMngr);
                // Unlike reading, the new binder also keeps the manager, because the schema keys below
                // are looked up through getSchemaMngr().
                xmlBinder.setSchemaMngr(schemaMngr);
            }
            else
            {
                xmlBinder.clearDoc();
            }
            xmlBinder.activateOptions(options);
            xmlBinder.setRootNode(tagName);
            xmlBinder.setRootObject(objectToWrite);
            // Schema keys are added only when the binder has a manager. Without a schemas array, the
            // manager is keyed to the root tag name, which may be null. With one, each name the
            // manager maps to an xml schema name is attached to its tag, and other names are skipped.
            if (xmlBinder.getSchemaMngr()!=null)
            {
                if (schemas != null)
                {
                    for (int i=0;i<schemas.length; i++)
                    {
                        String schemaTagName = xmlBinder.getSchemaMngr().getXmlSchemaName(schemas[i]);
                        if (schemaTagName!=null)
                        {
                            xmlBinder.addSchemaKeyToTag(schemaTagName, xmlBinder.getSchemaMngr().getXmlTagNameForSchema(schemas[i]));
                        }
                    }
                }
                else
                {
                    xmlBinder.addSchemaKeyToTag(xmlBinder.getSchemaMngr(), tagName);
                }
            }
            return xmlBinder.objectsToXml(writer);
        }
    }

    /**
     * creates a xml Document from the objects and returns it as a string.
     * @param tagName optional the Name of the tag in the string that will be treated as a root of the Document. It can be null or empty.
     *        It "null" <xmlRoot> or any similar, its attributeName  will be the implied rootNode.
     * @param root the Object which contains the data
     * @param xmlSchemas with the schema. Optional the schemas for xml : i.e.  the arguments of the xmlns parameter
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @return the generated Outputstream as a String: may return Null on Error
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static String objectsToXmlString(String tagName, Object root, String[] xmlSchemas, Map options) throws XmlDataBinderException
    {
        StringWriter stringWriter = new StringWriter();

        // A false result from the binder gives null rather than partial output.
        if (objectsToXml(tagName, root, stringWriter, xmlSchemas, options))
        {
            return stringWriter.toString();
        }

        return null;
    }

    /**
     * Marshals javas object into an xml file.
     * @param tagName optional the Name of the tag in the resultant xml that will be treated as a root of the Document. It can be null or empty.
     *        It "null" <xmlRoot> or any similar, its attributeName  will be the implied rootNode.
     * @param root the Object which contains the data
     * @param xmlSchemas with the schema. Optional the schemas for xml : i.e.  the arguments of the xmlns parameter
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @return the generated Outputstream: may return Null on Error
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static final byte[] objectsToXml(String tagName, Object root, String[] xmlSchemas, Map options) throws XmlDataBinderException
    {
        StringWriter w = new StringWriter();

        boolean result = objectsToXml(tagName, root, w, xmlSchemas, options);

        // The bytes are encoded in the encoding that the written declaration names.
        String text = w.getBuffer().toString();
        return result ? text.getBytes(Charset.forName(EncoderUtil.getXmlEncoding(text))) : null;
    }

    /**
     * Marshals javas object into an xml file.
     * The implied rootNode (i.e. <xmlRoot > or any similar, its attributeName  will be the implied rootNode.
     * @param root the Object which contains the data
     * @param schemas with the schema. Optional the schemas for xml : i.e.  the arguments of the xmlns parameter
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @return the generated Outputstream: may return Null on Error
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static final byte[] objectsToXml(Object root, String[] schemas, Map options) throws XmlDataBinderException
    {
        return objectsToXml(null, root, schemas, options);
    }

    /**
     * creates a xml Document from the objects and places it in the fileName.
     * @param tagName optional the Name of the tag in the writer that will be treated as a root of the Document. It can be null or empty.
     *        It "null" <xmlRoot> or any similar, its attributeName  will be the implied rootNode.
     * @param root the Object which contains the data
     * @param fileName the place where xml is stored
     * @param xmlSchemas with the schema. Optional the schemas for xml : i.e.  the arguments of the xmlns parameter
     * @param options the options of the binding (cf {@link XmlDataBinder}) - This may be <code>null</code>
     * @return true if the Write has been successfull.
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static boolean objectsToXmlFile(String tagName, Object root, String fileName, String[] xmlSchemas, Map options) throws XmlDataBinderException
    {
        String xmlString = objectsToXmlString(tagName, root, xmlSchemas, options);

        // Nothing is written when generation returned null.
        if (xmlString == null)
        {
            return false;
        }

        try
        {
            EncoderUtil.StringToXmlFile(fileName, xmlString);
        }
        catch (IOException e)
        {
            throw new XmlDataBinderException("Cannot write output file " + StringUtil.printString("fileName", fileName), e);
        }

        return true;
    }

    ////////////////////////////////////////////
    //////////////////// Verification of Data
    ///////////////////////////////////////////
    /**
     * Test the validity of the datas. Allow quick check for xml data, if the  the tags are valid
     * @param inputSource the source with xml to validate
     * @return true is the datas are valid or empty, false otherwise
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static boolean validateXmlData(InputSource inputSource) throws XmlDataBinderException
    {
        XmlDataBinder xmlBinder = getGlobalXmlBinder();
        // The shared global binder is used by one call at a time.
        synchronized (xmlBinder != null ? xmlBinder : new Object())
        {
            if (xmlBinder==null)
            {
                xmlBinder=new XmlDataBinder();
                // A new binder gets default options and the default schema manager.
                xmlBinder.activateOptions(null);
                XmlSchemaManager schemaMngr = getSchemaManager();
                xmlBinder.addSchemas(schemaMngr);            
            }
            else
            {
                xmlBinder.clearDoc();
            }

            return xmlBinder.validateDocument(inputSource);
        }
    }

    /**
     * Test the validity of the datas. Allow quick check for xml data, if the  the tags are valid
     * @param xmlString the xmlstring to validate
     * @param options of UseSchema (default true) and AttributeAsTag
     * @return true is the datas are valid or empty, false otherwise
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     * TODO : allow AttributeAsTag
     */
    public static boolean validateXmlString(String xmlString, Map options) throws XmlDataBinderException
    {
        InputSource inputSource = new InputSource(new StringReader(xmlString));
        return validateXmlData(inputSource);
    }

    /**
     * Test the validity of the datas.  Allow quick check for xml data, if the  the tags are valid
     * @param fileName the file containing the xml to check
     * @return true is the datas are valid or empty, false otherwise
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static boolean validateXmlFile(String fileName) throws XmlDataBinderException
    {
        InputSource inputSource = XmlDataBinder.fileNameToInputSource(fileName);

        return validateXmlData(inputSource);
    }

    /**
     * checks if xml is valid or no according to its schemas.
     * @param data the xml to check
     * @return true if xml is ok no schemas, false otherwise
     * @throws XmlDataBinderException signals an Exception during the binding of the data
     */
    public static final boolean validateXml(byte[] data) throws XmlDataBinderException
    {
        InputSource source = createInputSource(data);

        return validateXmlData(source);
    }

    //////////
    // Util on Xml tags
    /////////

    /**
     * adds the right schemas to the Xml-String.
     * The schema will be taken in the schemaMngr according to the value of schemaName (=the key of the schemaMngr) 
     * @param xmlString : the Xml String from which an attribute should be added
	 * @param schemaName : the schemaName or Key that will be used to get the schema
     * @return the xml string with : somesparams .. </somesTag> + added schemaName
     */
    public static String addSchemaToXmlString(String xmlString, String schemaName)
    {
        return addSchemaToXmlString(xmlString, schemaName, null);
    }

    /**
     * adds the right schemas to the Xml-String.
     * The schema will be taken in the schemaMngr according to the value of schemaName (=the key of the schemaMngr)
     * This function will add the schema to all tags noted with a "schemaXmlTagName" attribute.
	 * @param xmlString : the Xml String from which an attribute should be added
	 * @param schemaName : the schemaName or Key that will be used to get the Version of the Component
	 * @param tagName : the tag name that may be schemaXmlTagName [optional, for recursive calls]
	 * @return the xml string with : somesparams .. </somesTag> + added attribute.
     * TODO See how this routine could be more efficient
     */
    public static String addSchemaToXmlString(String xmlString, String schemaName, String tagName)
    {
        // 1 - look for tags in the string
        String tag = null;

        // Without an explicit tag, the tag comes from the default schema manager. Recursive calls
        // pass the tag, so this lookup runs only once.
        if (tagName == null)
        {
            XmlSchemaManager schemaMngr = getSchemaManager();
            tag = (schemaMngr != null) ? schemaMngr.getXmlTagNameForSchema(schemaName) : null;
        }
        else
        {
            tag = tagName;
        }

        if (tag == null)
        {
            throw new IllegalArgumentException("SchemaName '" + schemaName + "' should be a valid name : i.e. that scmeaManager knows.");
        }

        // The string is returned unchanged when schemaName occurs anywhere in it after the first
        // character.
        if (xmlString.indexOf(schemaName) > 0) // schemaName already present
        {
            return xmlString;
        }

        int tagLength = tag.length();

        int pos = xmlString.indexOf("<" + tag);

        if (pos < 0) // no tag contained in the string
        {
            return xmlString;
        }

        // The character right after "<tag" tells a real start tag from a longer name with the same
        // prefix.
        char ch = xmlString.charAt(pos + tagLength + 1);

        // A '/' right after the name, as in "<tag/>", is skipped so the next character decides.
        if (ch == '/') // this was actually a closing tag
        {
            ch = xmlString.charAt(pos + tagLength + 2);
        }

        // Any other character means a longer name such as "<tagX". Everything up to and including
        // "<tag" is kept and the search resumes in the rest.
        if (" \r\n\t>".indexOf(ch) < 0) // this was not this tag actually
        {
            /** We recall our methods without this beginning of the string: it could be that this tag is  included in a bigger one */
            return xmlString.substring(0, pos) + "<" + tag + addSchemaToXmlString(xmlString.substring(pos + tagLength + 1), schemaName, tag);
        }

        // Only the first matching start tag is changed. The schema definition goes right after the
        // tag name, before existing attributes. Example: with tag "root", `<root a="1">` becomes
        // "<root" + definition + ` a="1">`.
        int endTagEntry = xmlString.indexOf('>', pos + tagLength);

        // Only a schema location inside this start tag, before its closing '>', counts as already
        // present.
        int schema = xmlString.indexOf("xsi:noNamespaceSchemaLocation", pos + tagLength);

        if ((schema > 0) && (endTagEntry > schema))
        {
            // the schemaLocation is already present
            return xmlString;
        }

        // Get the inserted Data
        String insertString = XmlDataBinder.getSchemaDefinition(schemaName);

        // return the concatenated string
        return xmlString.substring(0, pos) + "<" + tag + insertString + xmlString.substring(pos + tagLength + 1);
    }

    /////////////
    //// Logging/Debug process
    /////////////

    /**
     * This method will set the Log used level for the xml binder classes
     * @param newLevelSt the new Level: could be "DEBUG", "ERROR","INFO", etc.
     */
    public static void setXmlPackageLogLevel(String newLevelSt)
    {
        // Only these two binder classes are affected.
        LogUtil.setLogLevel(BasicXmlDataBinder.class, newLevelSt);
        LogUtil.setLogLevel(XmlDataBinder.class, newLevelSt);
    }

    private final static InputSource createInputSource(Reader reader)
    {
        return new InputSource(reader);
    }

    private final static InputSource createInputSource(InputStream stream)
    {
        return new InputSource(stream);
    }

    /**
     * The parser receives the bytes and decodes them in the encoding declared in the XML prolog,
     * UTF-8 when none is declared.
     */
    private final static InputSource createInputSource(byte[] data)
    {
        return createInputSource(new ByteArrayInputStream(data));
    }
    
    /**
     * This method test if the text is a well defined CDATASection
     * @param text
     * @return true if the text starts and ends with the CDATA markers
     */
    public static boolean isCDataSection(String text)
    {
        if (text==null)
        {
            return false;
        }
        // The marker must begin at index 0, so leading whitespace means the text is not a CDATA
        // section.
        return text.indexOf("<![CDATA[")==0 && text.endsWith("]]>");
    }
    
    /**
     * This method removes the cDataSection if it is present. Simply call the method you have the final value.
     * @param text
     * @return the text with removed cDataSection
     */
    public static String removeCDataSection(String text)
    {
        if (! isCDataSection(text))
        {
            return text;
        }
        // Strips one outer pair only. Example: `<![CDATA[a<b]]>` gives "a<b", and the shortest
        // section, `<![CDATA[]]>`, gives "".
        return text.substring("<![CDATA[".length(), text.length() - "]]>".length());
    }
    
    /**
     * This method wraps the text in a cDataSection if it is not one already
     * @param text
     * @return the text with cDataSection, or null if the text is null
     */
    public static String setCDataSection(String text)
    {
        // First we test if the text really need to be transformed
        if (isCDataSection(text))
        {
            // Text that is already wrapped is returned as is, so wrapping twice has no extra
            // effect.
            return text;
        }
        if (text==null)
        {
            return text;
        }
        return "<![CDATA[" + text + "]]>";
    }

    /**
     * Null means unset. When set, it becomes the default "UseSchema" option for reads and writes.
     */
    private static Boolean globalValidating = null;

    ///////////////////////////////
    // Global Reader/Writer/Validating
    ///////////////////////////////
    /**
     * This method fills the options for the reading or the writing with the global settings.
     * @param options the options given by the caller, may be null
     * @return the completed options, or null if they are empty
     */
    private static Map setOptions(Map options)
    {
        // A caller map is filled in place, so global entries added here remain in it after the
        // call.
        if (options==null)
        {
            options = new HashMap();
        }
        // Caller entries always win. A global value is added only for a key the caller left unset.
        if (getGlobalValidating() != null && options.get("UseSchema")==null)
        {
            options.put("UseSchema", getGlobalValidating());
        }
        if (options.get("TagAttributeReadMapper")==null && getGlobalReadMapper() != null)
        {
            options.put("TagAttributeReadMapper", getGlobalReadMapper());
        }
        if (options.get("TagAttributeWriteMapper")==null && getGlobalWriteMapper() != null)
        {
            options.put("TagAttributeWriteMapper", getGlobalWriteMapper());
        }
        if (options.get("TagAttributeContextMap")==null && getGlobalMappingContext() != null)
        {
            options.put("TagAttributeContextMap",getGlobalMappingContext());
        }
        // An empty result, including an empty caller map when no globals are set, is passed on as
        // null.
        if (options.isEmpty())
        {
            return null;
        }
        return options;
    }
    
    /**
     * Sets the global static mappers.
     * This can be used for preparing the Mapping to be used in the xml output.
     * @param readMapper the mapper that fill the data
     * @param writeMapper the mapper that store the data
     * @param mappingContext the map that will be used as a context for mappers
     */
    public static void setMappers(XmlTagAttributeReadMapper readMapper, XmlTagAttributeWriteMapper writeMapper, Map mappingContext)
    {
        // Null arguments clear the corresponding globals.
        setGlobalReadMapper(readMapper);
        setGlobalWriteMapper(writeMapper);
        setGlobalMappingContext(mappingContext);
    }
    
    /**
     * When set, every read, write and validation in this class reuses this one binder instead of
     * creating a new one.
     */
    private static XmlDataBinder globalXmlBinder=null;
    private static XmlTagAttributeReadMapper globalReadMapper=null;
    private static XmlTagAttributeWriteMapper globalWriteMapper=null;
    private static Map globalMappingContext=null;
    
    /**
     * returns the global xmlBinder: this allows the configuration of the mapper and to set all the javaBeans that should be stored/read into it.
     * @return the global xmlBinder, or null if none has been set
     */
    public synchronized static XmlDataBinder getGlobalXmlBinder()
    {
        return globalXmlBinder;
    }
    public synchronized static void setGlobalXmlBinder(XmlDataBinder globalXmlBinder)
    {
        XmlUtil.globalXmlBinder = globalXmlBinder;
    }
    public synchronized static XmlTagAttributeReadMapper getGlobalReadMapper()
    {
        return globalReadMapper;
    }
    public synchronized static void setGlobalReadMapper(XmlTagAttributeReadMapper globalReadMapper)
    {
        XmlUtil.globalReadMapper = globalReadMapper;
    }
    public synchronized static XmlTagAttributeWriteMapper getGlobalWriteMapper()
    {
        return globalWriteMapper;
    }
    public synchronized static void setGlobalWriteMapper(XmlTagAttributeWriteMapper globalWriteMapper)
    {
        XmlUtil.globalWriteMapper = globalWriteMapper;
    }
    public synchronized static Map getGlobalMappingContext()
    {
        return globalMappingContext;
    }
    public synchronized static void setGlobalMappingContext(Map globalMappingContext)
    {
        XmlUtil.globalMappingContext = globalMappingContext;
    }
    
    /**
     * Indicate if the global validator option is on or off. This is used on all static access to save a parser, and avoid reallocating a new parser.
     * @return null if the parameter is not set, true or false otherwise.
     */
    public synchronized static Boolean getGlobalValidating()
    {
        return globalValidating;
    }
    /**
     * Allows to setup the global validator option is on or off. This is used on all static call to avoid reallocating a new parser.
     * @param validatingMode Boolean
     */
    public synchronized static void setGlobalValidating(Boolean validatingMode)
    {
        globalValidating = validatingMode;
    }    
}
