package com.dalrolia.common.core.xml;

/**
 * 
 * Main symbol
 *  
 * 
 */
public  class  XmlDataBinderSymbol {
	
  
    /**
     * XML version
     */
    public static String XML_VERSION = "1.0";
    public static String W3C_XML_VERSION = "1.1";

    // The speciric attibut 
    public static final String ATTRIBUTE_VERSION = "xmlVersion";
    /**
     * Default Version when creating the first version. If you modify the version of an document the attribute is added
     * this symbole represents the new version number to set as value;
     */
    public static final String ATTRIBUTE_DEFAULT_VERSION = "1.0";

    protected static final boolean DEFAULT_CANONICAL = false;
    
    
    /** Default namespaces support (true). */
    protected static final boolean DEFAULT_NAMESPACES = true;

    /** Default schema full checking support (false). */
    protected static final boolean DEFAULT_SCHEMA_FULL_CHECKING = false;

    /** Default schema support (true). */
    protected static final boolean DEFAULT_SCHEMA_VALIDATION = true;

    /** Default validation support (true). */
    protected static final boolean DEFAULT_VALIDATION = true;

    /** Default dynamic validation feature (false). */
    protected static final boolean DEFAULT_DYNAMIC_VALIDATION = false;

    /** Default error reporting (true) */
    protected static final boolean DEFAULT_CATCH_ERRORS = true;

       
    
    protected static final String LEXICAL_HANDLER_PROPERTY_ID = "http://xml.org/sax/properties/lexical-handler";

    // feature ids 
    
    
    /** Namespaces feature id (http://xml.org/sax/features/namespaces). */
    protected static final String NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";

    /** Schema full checking feature id (http://apache.org/xml/features/validation/schema-full-checking). */
    protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID = "http://apache.org/xml/features/validation/schema-full-checking";

    /** Schema validation feature id (http://apache.org/xml/features/validation/schema). */
    protected static final String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";

	/** Validation feature id (http://xml.org/sax/features/validation). */
	protected static final String VALIDATION_FEATURE_ID = "http://xml.org/sax/features/validation";

	/** 
	 * Dynamic schema validation feature id
	 * (http://apache.org/xml/features/validation/dynamic).
	 */
	protected static final String DYNAMIC_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/dynamic";
    // property ids
    
    /** Identifier of this property. */
    public static final String GRAMMAR_POOL_PROPERTY = "http://apache.org/xml/properties/internal/grammar-pool";
    
    
    
    protected static  final  String    ACTION_VALIDATE                  = "validate";
    protected static  final  String    ACTION_UNVALIDATE                = "unValidate";
    
    protected static final String ACTION_SET_ATTRIBUTE 	= "set";
    protected static final String ACTION_SET_XML_ATTRIBUTE    = "setXml";
    protected static final String ACTION_READ_XMLTAG    = "read";
    
    
    protected static final String ACTION_CORE_NAME = "XmlTag";
    
    
    public static final String SMART_DEBUG = "SmartDebug";
    
    public static final String USE_SCHEMA = "UseSchema";

    public static final String OMIT_XML_DECLARATION = "OmitXmlDeclaration";
    
    public static final String PRESERVE_SPACE = "preserveSpace";

    public static final String ENABLE_SCHEMA_LOCATION = "schemaLocationEnabled";
    
    public static final String USE_CACHE_INVOCATOR = "UseCacheInvocator";
    
    public static final String SET_LOG_LEVEL = "SetLogLevel";
    
    public static final String PRODUCT_NAME_SPACE = "productNameSpace";
    
    public static final String TAG_ATTRIBUTE_READ_MAPPER = "TagAttributeReadMapper";
    
    
    public static final String TAG_ATTRIBUTE_WRITE_MAPPER = "TagAttributeWriteMapper";
    
    public static final String TAG_ATTRIBUTE_CONTEXT_MAP = "TagAttributeContextMap";
    public static final String SET_XERCES_FEATURE = "SetXercesFeature";
    public static final String SET_XERCES_PROPERTY = "SetXercesProperty";
    
    
    public static final String SET_SILENT_ERROR_HANDLER = "SilentErrorHandler";


    public static final String CATCH_ERRORS = "CatchErrors";
    
    public static final String SET_XML_ENCODING = "XmlEncoding";
    
    public static final String SET_W3C_XML_VERSION = "W3CXmlEncoding";
    

    public static final String SET_ENCODING_DETECTION = "EncodingDetection";
    
    
}
