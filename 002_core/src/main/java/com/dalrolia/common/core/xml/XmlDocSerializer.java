package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.util.StringRepresentableUtil;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.util.xml.EncoderUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XML11Serializer;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utils for serializing documents to writers
 */
public class XmlDocSerializer {

    /**
     * The format
     * -- Not part of the state of the class
     */
    private OutputFormat format = null;

    /**
     * The document
     * -- Not part of the state of the class
     */
    private Document     doc    = null;

    /**
     * Flag set to omit xml declaration
     * -- Not part of the state of the class
     */
    private boolean omitXMLDeclaration = false;

    /**
     * Preserve spaces if set to true
     * -- Part of the state of the class
     */
    private boolean preserveSpace      = false;
    
    /**
     * The encoding level
     * -- Part of the state of the class
     */
    private String  encoding = null;
    
    /**
     * The XML version, can be changed with {@link #setW3cXmlVersion(String)}.
     */
	private String  w3cXmlVersion = XmlDataBinderSymbol.XML_VERSION;
	

    /**
     * Constructor that creates an XML document serializer.
     * @param preserveSpace indicates whether or not to leave the spaces at the beginning and
     *            end of a tag's content.
     */
    public XmlDocSerializer(boolean preserveSpace) {
    	super();
    	this.setPreserveSpace(preserveSpace);
    }


    /**
     * Initializes XML document serialization.
     *
     * @param writer is the writer to serialize the document to.
     * @param doc is the document to serialize.
     * @param omitXMLDeclaration indicates whether or not to not include the XML
     *            declaration statement.
     */
    protected void initialize(Writer writer, Document doc, boolean omitXMLDeclaration) {
        if (writer == null) {
            // InvalidParameterException is unchecked, so callers see it without a throws clause.
            throw new InvalidParameterException("Null writer is not allowed");
        }
        if (doc == null) {
            throw new InvalidParameterException("Null doc is not allowed");
        }
        // Each call replaces format, doc and the flag, so one instance serializes one document at
        // a time.
        this.doc                 = doc;
        this.omitXMLDeclaration  = omitXMLDeclaration;

        this.format              = new OutputFormat(doc);

        // We force the line separator to be the "\n" character.
        this.format.setLineSeparator("\n");
        this.format.setIndenting(true);
        // A width of 0 turns off line wrapping; indenting then only breaks lines between elements.
        this.format.setLineWidth(0);
        this.format.setPreserveSpace(this.preserveSpace);
        this.format.setPreserveEmptyAttributes(true);
        // A null encoding falls back to EncoderUtil.XML_ENCODING.
        if ( this.getEncoding() == null ) {
        	this.format.setEncoding(EncoderUtil.XML_ENCODING);
        } else {
        	this.format.setEncoding(this.getEncoding());
        }
        this.format.setVersion(this.getW3cXmlVersion());
        this.format.setOmitXMLDeclaration(omitXMLDeclaration);
    }

    /**
     * Clear internal state of the object
     */
    void clearState() {
    	// Encoding and preserveSpace return to their defaults; w3cXmlVersion is kept.
    	this.format              = null;
    	this.doc                 = null;
    	this.encoding            = null;
        this.omitXMLDeclaration  = false;
        this.preserveSpace       = false;
    }
    
    /**
     * @param preserveSpace the preserveSpace to set
     */
    public void setPreserveSpace(boolean preserveSpace) {
    	this.preserveSpace = preserveSpace;
    	// This pushes the flag to a format that already exists; initialize also reads the field
    	// for later calls.
    	if ( this.format != null ) {
    		this.format.setPreserveSpace(preserveSpace);
    	}
    }

    /**
     * Serializes a document to a writer.
     * @param writer is the writer to serialize the document to.
     * @param doc is the document to serialize.
     * @param omitXMLDeclaration indicates whether or not to not include the XML
     *            declaration statement.
     * @throws IOException problem serializing the document.
     */
    public void docToWriter(Writer writer, Document doc, boolean omitXMLDeclaration)
    throws IOException {

        initialize(writer, doc, omitXMLDeclaration);
        // Only the document element is written; the declaration is controlled by the format.
        XML11Serializer serial = new XML11Serializer(writer, this.format);
        serial.asDOMSerializer();
        serial.serialize(doc.getDocumentElement());
        
    }

    /**
     * Serializes a document to a writer.
     * @param writer is the writer to serialize the document to.
     * @param doc is the document to serialize.
     * @param omitXMLDeclaration indicates whether or not to not include the XML
     *            declaration statement.
     * @param xmlFilter filter selecting the nodes and attributes to serialize, may be null.
     * @throws IOException problem serializing the document.
     */
    public void docToWriter(Writer writer, Document doc, boolean omitXMLDeclaration, XmlSerializerFilter xmlFilter)
    throws IOException {

        initialize(writer, doc, omitXMLDeclaration);
        XMLSerializer serial = new XMLSerializer(writer, format);

        String                   parentTagName   = null;
        String                   tagName         = null;
        Map<?,?>                 attributeFilter = null; // As Hashtable<String,String>

        if ( xmlFilter != null ) {
        	parentTagName   = xmlFilter.getParentTagName();
        	tagName         = xmlFilter.getTagName();
        	attributeFilter = xmlFilter.getAttributeFilter();
        }
        
        // With a tag name, only the nodes of that tag having an attribute
        // matching one of the filtered values are kept.

        serial.asDOMSerializer();
        // Default attributes are written into the caller's document element in place before
        // serializing.
        if ( tagName == null ) {
        	Element root = doc.getDocumentElement();
        	if ( xmlFilter != null ) {
        		addDefaultAttributes(root,xmlFilter.getInternalAttributes());
        	}
            serial.serialize(root);
            return;
        }
        Document tmpDoc = new DocumentImpl();
        NodeList nodes = doc.getElementsByTagName(tagName);
        int      length = nodes.getLength();
        Element  root  = null;

        // A distinct parent tag gathers every matching node under a new element. Otherwise only
        // the first match is kept, under an element named like the tag.
        if (parentTagName != null && ! parentTagName.equalsIgnoreCase(tagName) ) {
        	root = tmpDoc.createElement(parentTagName);
        } else {
        	root = tmpDoc.createElement(tagName);
        	length = (length > 0) ? 1:0;
        }
        tmpDoc.appendChild(root);
        
        if ( xmlFilter != null ) {
        	addDefaultAttributes(root,xmlFilter.getInternalAttributes());
        }

        Node   n;
        int    i ;
        int    nbAttributes = 0;

        for (int loopIndex = 0; loopIndex < length; loopIndex++) {
        	n = nodes.item(loopIndex);
        	nbAttributes = (n.getAttributes() != null) ? n.getAttributes().getLength():0;
        	if ( attributeFilter != null ) {
	        	for ( i = 0; i < nbAttributes; i++ ) {
	        		Attr attr     = (Attr) n.getAttributes().item(i);
	        		String attrName       = attr.getNodeName();
	        		String value          = attr.getNodeValue();
	        		String expectedValue  = (String) attributeFilter.get(attrName);
	        		// Attribute names must match exactly, values ignoring case.
	        		if ( expectedValue != null && expectedValue.equalsIgnoreCase(value) ) {
	        			// A copy is appended, so doc and the live node list stay as they are.
	        			root.appendChild(tmpDoc.importNode(n, true));
	        			// This stops at the first matching attribute so a node is appended once.
	        			break;
	        		}
	        	}
        	} else { // No filtering : All nodes are kept
        		root.appendChild(tmpDoc.importNode(n, true));
        	}
        }
        serial.serialize(tmpDoc.getDocumentElement());
        
    }

    /**
     * Add default attributes to element
     * @param e Element to be add to
     * @param internalAttributes : structure to be used for adding
     */
    private void addDefaultAttributes(Element e, Map<?,?> internalAttributes) {
    	if ( internalAttributes == null || internalAttributes.get(e.getNodeName()) == null ) {
    		return;
    	}
    	// The map is keyed by element name; each value maps attribute names to objects converted
    	// by StringRepresentableUtil, replacing any existing attribute.
    	HashMap<?,?> map = (HashMap<?,?>) internalAttributes.get(e.getNodeName());
    	Iterator<?>  iter = map.keySet().iterator();
    	while ( iter.hasNext() ) {
    		Object key = iter.next();
    		String attrName   = key.toString();
    		Object attrObject = map.get(key);
    		if ( e.hasAttribute(attrName) ) {
    			e.removeAttribute(attrName);
    		}
    		String attrValue = StringRepresentableUtil.getStringRepresentation(attrObject);
    		e.setAttribute(attrName,attrValue);
    	}   	
    }
    
    /**
     * @return the doc
     */
    public Document getDoc() {
        return this.doc;
    }

    /**
     * @return the omitXMLDeclaration
     */
    public boolean isOmitXMLDeclaration() {
        return this.omitXMLDeclaration;
    }

    /**
     * @param nodeList : Node array to be parsed
     * @return a string representing the concatenation of all Texts and CData sections mentioned into that NodeList
     */
    private static String concatAllPieceOfTextNode(NodeList nodeList) {
        String textNode = new String();
        int    length   = nodeList.getLength();
        Node   n;

        for (int loopIndex = 0; loopIndex < length; loopIndex++) {
            n = nodeList.item(loopIndex);
            // Only direct text and CDATA children count, each trimmed; "a " and " b" give "ab".
            // Nested elements are skipped.
            if ( n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE ) {
            	textNode = textNode.concat(n.getNodeValue().trim());
            }
        }
        return textNode;
    }

    /**
     * @param elem : {@link Element} object to read the value from
     * @return the concatenated trimmed text of the children, or the node value when there are no children
     */
    protected static Object getXmlTagValue(Element elem) {
        Object   elemValue = null;
        NodeList children  = null;
        if (elem.hasChildNodes()) {
            children = elem.getChildNodes();
            elemValue = XmlDocSerializer.concatAllPieceOfTextNode(children);
        } else {
            // DOM gives null as the value of an element, so a childless element returns null.
            elemValue = elem.getNodeValue();
        }
        return elemValue;
    }

    /**
     * Format the passed string into a W3C compliant xml string. The
     * serializer escapes the characters to be XML compatible; text
     * containing a line feed is written as a CDATA section.
     *
     * @param text : text to be formatted
     * @return the formated text
     */
    public static String GetXmlStringFormat(String text) throws IOException {
    	Document doc = new DocumentImpl();
    	Element root = doc.createElement("root");
    	// Text with a line feed goes into CDATA so the breaks are kept; other text is escaped by
    	// the serializer, e.g. "a<b" gives "a&lt;b".
    	if ( text.indexOf('\n') >= 0 ) {
    		root.appendChild(doc.createCDATASection(text));
    	} else {
    		root.appendChild(doc.createTextNode(text));    		
    	}
    	doc.appendChild(root);
    	XmlDocSerializer serialazer = new  XmlDocSerializer(true);
    	StringWriter writer    = new StringWriter();
    	serialazer.docToWriter(writer, doc, true);
    	String result = writer.toString();
    	int pos = result.indexOf("<root/>");
    	// Empty text serializes as "<root/>", which yields "".
    	if ( pos >= 0 ) {
    		return "";
    	}
    	// This removes the wrapper: the opening tag is dropped and the result is cut at the
    	// closing tag.
    	result = StringUtil.replaceAll(result,"<root>","");
    	pos = result.indexOf("</root>");
        return result.substring(0,pos);
    }

	/**
	 * @return the encoding
	 */
	public String getEncoding() {
		return this.encoding;
	}

	/**
	 * @param encoding the encoding to set
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * @return the xmlVersion
	 */
	public String getW3cXmlVersion() {
		return this.w3cXmlVersion;
	}


	/**
	 * @param xmlVersion the xmlVersion to set
	 */
	public void setW3cXmlVersion(String xmlVersion) {
		this.w3cXmlVersion = xmlVersion;
	}
}
