package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.bytecode.CachedMethodInvocator;
import com.dalrolia.common.core.bytecode.ClassUtil;
import com.dalrolia.common.core.bytecode.interfaces.Invocator;
import com.dalrolia.common.core.exception.ExceptionParameters;
import com.dalrolia.common.core.interfaces.XmlTagAttributeReadMapper;
import com.dalrolia.common.core.interfaces.XmlTagAttributeWriteMapper;
import com.dalrolia.common.core.interfaces.XmlTagNameable;
import com.dalrolia.common.core.util.NamedObject;
import com.dalrolia.common.core.util.xml.EncoderUtil;
import com.dalrolia.common.core.util.xml.XmlUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class implements utility functions to marshall and to unmarshall beans
 * scheme objects to xml Document.
 * 
 */
public class XmlDataBinder extends BasicXmlDataBinder {

	private static final Log log = LogFactory.getLog(XmlDataBinder.class);

	/**
	 * One instance holds per-call state (doc, rootNode, xmlEncodingProperty), so calls on the same
	 * instance must not overlap.
	 */
	private Object rootObject = null;
	private Document doc = null;
	private String rootNode = null;
	private boolean omitXMLDeclaration = false;
	private boolean preserverSpace = false;

	private String encoding = null;
	private String w3cXmlVersion = "1.0";
	private boolean encodingDetection = false;

	// Xml encoding property read from the XML file
	private String xmlEncodingProperty = null;

	
	/**
	 * Creates a new XmlDataBinder. Should be used when outputing a DOM
	 * document to an xmlFile.
	 */
	public XmlDataBinder() {
		this(null, null);
	}

	/**
	 * Creates a new XmlDataBinder. Call setRootNode() and setRootObject()
	 * before call objectToXml() : <code><pre>
	 * XmlDataBinder binder = new XmlDataBinder(rootObject, rootNode);
	 * binder.objectsToXml(writer1);
	 * 
	 * binder.setRootNode(rootNode2);
	 * binder.setRootObject(rootObject2);
	 * binder.objectsToXml(writer2);
	 * </pre></code>
	 */
	public XmlDataBinder(Object rootObject) {
		this(rootObject, null);
	}

	/**
	 * Creates a new XmlDataBinder.
	 * 
	 * @param rootObject
	 *          the root object to deal with.
	 * @param rootNode
	 *          the root tagname, can be null.
	 */
	public XmlDataBinder(Object rootObject, String rootNode) {
		// The tag name of an XmlTagNameable root object is not resolved here but at each marshal
		// or unmarshal call.
		super();
		this.rootObject = rootObject;
		this.rootNode = rootNode;

		log.debug("Create a new instance: rootTag=" + rootNode + "Object="
				+ rootObject);
	}

	/**
	 * This method is used by the client to parse the XML file and create a DOM to
	 * use later when calling xmlToObjects(inputs, rootObject).
	 * 
	 * @param inputSource
	 *          input XML source
	 * @return parsed document
	 */
	public Document parse(InputSource inputSource) throws XmlDataBinderException {

		// The stored document is cleared first. A null input returns null and leaves doc null.
		this.doc = null;
		if (inputSource == null) {
			return null;
		}
		
		setFeature();
		
		// Parse the data
		try {
			parser.parse(inputSource);
		} catch (SAXException e) {
			XmlDataBinderException ex = new XmlDataBinderException("Document parsing failed", e);
			ex.addParameter("root Node", (rootNode == null) ? "unkbown" : rootNode);
			ex.addParameter("root Object", ClassUtil.getShortClassName(rootObject));
			
			// SAX errors are described through the error handler, while I/O errors use their plain
			// message.
			ex.addParameter("Exception source message", internalErrorHandler.printMessage(e));
			ex.addParameter("Exception source type", e.getClass().getName());
			throw ex;
		} catch (IOException e) {
			XmlDataBinderException ex = new XmlDataBinderException("Document parsing failed", e);
			ex.addParameter("root Node", (rootNode == null) ? "unkbown" : rootNode);
			ex.addParameter("root Object", ClassUtil.getShortClassName(rootObject));
			
			ex.addParameter("Exception source message", e.getMessage());
			ex.addParameter("Exception source type", e.getClass().getName());
			throw ex;
		}

		return  parser.getDocument();

	}

	/**
	 * Populates rootObject with data parsed from inputs. The inputs is known by
	 * the rootNode. The rootNode must implements the methods XmlTagNameable. If
	 * the user set the rootNode to null value, we assume this is a Xml template
	 * and we extract the rootNode from the template using the specified
	 * rootObject.
	 * 
	 * @param inputSource
	 *          the Xml input source.
	 * @throws XmlDataBinderException
	 *           if the XML parsing fails
	 */
	public void xmlDataToObjects(InputSource inputSource) throws XmlDataBinderException {
	
		this.doc = parse(inputSource);
		// Records the encoding named in the XML declaration; it is null when the document declares
		// none. getXmlEncodingProperty() exposes this value from the last parse.
		this.xmlEncodingProperty = doc.getXmlEncoding();
		
		// An XmlTagNameable root object picks the tag name, given the current rootNode, and its
		// answer replaces rootNode.
		if (rootObject instanceof XmlTagNameable) {
			rootNode = ((XmlTagNameable) rootObject).writeXmlTagName(rootNode);
		}
		
		// With no tag name known, the document element's name is used. An empty document populates
		// nothing.
		if (rootNode == null) {
			Element readPoint = doc.getDocumentElement();
			if (readPoint == null) {
				return;
			}
			rootNode = readPoint.getNodeName();
		}
		if (rootNode == null) {
			return;
		}

		// The invocator cache is refreshed whether population succeeds or throws.
		try {
			xmlToObjects(doc, rootObject, rootNode);
		} finally {
			if (getInvocator() != null) {
				getInvocator().refreshCache();
			}
		}
	}

	/**
	 * Populates rootObject from Xml inputs. The rootObject rootNode name is
	 * specified as parameter.
	 * 
	 * @param tagName
	 *          is the rootObject rootNode name. This method get from the xml
	 *          document the first rootNode tag named rootElement and populates
	 *          the rootObject.
	 * @param attrName
	 *          is the attribute name of rootNode of the xml document. This
	 *          attribute name may be the XmlKey rootNode. If attrName is null,
	 *          Document does not filter the xml tags.
	 * @param attrValue
	 *          is the attribute value of attrName.
	 */
	public void xmlToObjects(String tagName, String attrName, String attrValue) throws XmlDataBinderException {

		try {
			// With a null attrName, tagName and attrValue are ignored and the whole document is
			// read under rootNode.
			if (attrName == null) {
				// Does not use filter.
				xmlToObjects(doc, rootObject, rootNode);
				return;
			}

			NamedObject attrFilter = new NamedObject(attrName, attrValue);
			xmlToObjects(doc, rootObject, tagName, attrFilter);
		} finally {
			if (getInvocator() != null) {
				getInvocator().refreshCache();
			}
		}
	}

	public void xmlStringToObjects(String inputString) throws XmlDataBinderException {
		if (inputString == null) {
			throw new IllegalArgumentException("InputString should not be null");
		}
		InputSource inputSource = new InputSource(new StringReader(inputString));
		xmlDataToObjects(inputSource);
	}

	public void xmlFileToObjects(String fileName) throws XmlDataBinderException {
		String xmlEncoding="";
		
		FileInputStream fileIn = null;
		InputStreamReader ir = null;
		InputSource inputSource = null;
		
		try {
			// The declared encoding is read from the file first and used to decode it. The parser
			// gets characters, not bytes, so the encoding set on the InputSource has no effect on
			// decoding.
			if (isEncodingDetection()) {
				xmlEncoding = EncoderUtil.readXmlEncoding(fileName);
				fileIn = new FileInputStream(fileName);
				ir = new InputStreamReader(fileIn, xmlEncoding);
				inputSource = new InputSource(ir);
				inputSource.setEncoding(xmlEncoding);
			}
			 else {
				fileIn = new FileInputStream(fileName); 
				// Without detection the parser reads the bytes and decodes them in the encoding
				// the file declares.
				inputSource = new InputSource(fileIn);
			}
			
			xmlDataToObjects(inputSource);
		} catch (IOException e) {
			String msg = "Cannot Initialize input: " + e.getMessage() + ", filename: "
					+ fileName;
			throw new XmlDataBinderException(msg, e);
		} catch (Exception e) {
			// Binder exceptions get the file name added and are rethrown unchanged. Any other
			// exception is wrapped.
			if (e instanceof ExceptionParameters) {
				((ExceptionParameters) e).addParameter("FILENAME", fileName);
			}
			if (e instanceof XmlDataBinderException) {
				throw (XmlDataBinderException) e;
			}
			if (e instanceof XmlDataBinderUncheckedException) {
				throw (XmlDataBinderUncheckedException) e;
			}
			throw new XmlDataBinderException("Xml Error while reading Object with file : " + fileName, e);
		} finally {
			
			// The reader is closed before the stream it wraps. Close failures are only logged, so
			// they never replace an exception already thrown.
			try {
				if (ir != null) {
					ir.close();
				}
			} catch (IOException e) {
				log.error("Fail to close input file : " + fileName, e);
			}

			try {
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				log.error("Fail to close input file : " + fileName, e);
			}
		}
	}

	protected StringWriter docToStringWriter(boolean catchException)
			throws XmlDataBinderException {

		XmlDocSerializer xmlSerializer = new XmlDocSerializer(preserverSpace);
		xmlSerializer.setEncoding(getEncoding());
		xmlSerializer.setW3cXmlVersion(getW3CXmlVersion());

		StringWriter strWriter = new StringWriter();
		try {

			xmlSerializer.docToWriter(strWriter, doc, omitXMLDeclaration, null);

		} catch (IOException e) {

			String msg = "Cannot create Xml output : writer error rootTag="
					+ rootNode + " Object=" + rootObject;
			if (!catchException) {
				
				XmlDataBinderException ex = new XmlDataBinderException("Serialazing Document failed", e);
				ex.addParameter("root Node", (rootNode == null) ? "unkbown" : rootNode);
				ex.addParameter("root Object", ClassUtil.getShortClassName(rootObject));
				
				ex.addParameter("Exception source message", e.getMessage());
				ex.addParameter("Exception source type", e.getClass().getName());
				throw ex;
			}
			// Reached only when catchException is true. The caller then gets this message as the
			// "document" text instead of an exception.
			strWriter.write(msg);
		}
		return strWriter;

	}

	public void clearDoc() {
		doc = null;
	}

	/*
	 * Transform the rootObject and his members into an xml doc
	 * 
	 * @param writer the output writer which will be written to, callers
	 * responsibible for closing
	 * 
	 * @return boolean true if successful, false otherwise
	 * 
	 * Returns false when the resulting document fails to validate. When an
	 * exception occurs, the exception carries the temporary output document and
	 * the client should call clearDoc().
	 */
	public boolean objectsToXml(Writer writer) throws XmlDataBinderException {
		if (writer == null) {
			throw new IllegalArgumentException("Parameter 'writer' is null");
		}

		if (rootObject == null) {
			throw new IllegalArgumentException("Parameter 'rootObject' is null");
		}

		if (rootObject instanceof XmlTagNameable) {
			rootNode = ((XmlTagNameable) rootObject).writeXmlTagName(rootNode);
		}

		if (rootNode == null) {
			throw new IllegalArgumentException("Parameter 'rootNode' is null");
		}
		// An existing document is reused rather than recreated, so output from an earlier call is
		// still in doc unless clearDoc() was called in between.
		if (doc == null) {
			// Create an empty Document.
			doc = new DocumentImpl();
		}
		
		try {
			objectToXmlDocument(doc, rootObject, rootNode);
		} catch (XmlDataBinderException e1) {
			// This exception contains a specific document.
			e1.addParameter("root Node", (rootNode == null) ? "unkbown" : rootNode);
			e1.addParameter("root Object", ClassUtil.getShortClassName(rootObject));
			
			// On failure doc is replaced by the partial document built so far, and its serialized
			// text is attached to the exception as "Document". That document stays in doc after
			// the throw, so the caller should call clearDoc() before reusing this binder.
			doc = getTemporaryOutputDocument();
			
			e1.addParameter("Document", (doc == null) ? "<nullDoc>" : docToStringWriter(false).toString() + ", ");
			throw e1;
		} catch (Exception e2) {
			
			doc = getTemporaryOutputDocument();
			// Exceptions that can carry parameters get the partial document attached. Binder
			// exceptions are rethrown as they are, and any other exception is wrapped.
			if (e2 instanceof ExceptionParameters) {
				
				((ExceptionParameters) e2).addParameter("Document", (doc == null) ? "<nullDoc>" : docToStringWriter(false).toString() + ", ");
				if (e2 instanceof XmlDataBinderException) {
					throw (XmlDataBinderException) e2;
				}
				
				if (e2 instanceof XmlDataBinderUncheckedException) {
					throw (XmlDataBinderUncheckedException) e2;
				}
				
				throw new XmlDataBinderException("Xml Error while writting Object", e2);
			}
			
			XmlDataBinderException ex = new XmlDataBinderException("Xml Error while writting Object", e2);
			ex.addParameter("Failure:", "objectsToXml");
			ex.addParameter("TagName", getRootNode());
			ex.addParameter("ObjectName", getRootObject());
			ex.addParameter("Exception source message", e2.getMessage());
			ex.addParameter("Exception source type", e2.getClass().getName());
			ex.addParameter("Document", (doc == null) ? "<nullDoc>" : docToStringWriter(false).toString() + ", ");
			
			throw ex;
		}
		
		// Get the 'StringWriter' DOM representation
		StringWriter strWriter = docToStringWriter(isCatchErrorsOn());
		
		// Validate.
		if (isValidationOn()) {
			try {
				// Validation runs on the serialized string before anything reaches the writer.
				// When it fails, the writer receives nothing and the method returns false.
				if (!super.validateDocument(strWriter)) {
					// Failed to validate.
					if (log.isDebugEnabled()) {
						String msg = "Fail to validate Xml rootTag=" + rootNode +" Object=" + rootObject + " XmlString=" + strWriter.toString();
						log.debug(msg);
					}
					
					return false;
				}
			} catch (XmlDataBinderException e) {
				e.addParameter("Failure:" ,"objectToTagElements");
				e.addParameter("root Node", (rootNode == null) ? "unkbown" : rootNode);
				e.addParameter("root Object", ClassUtil.getShortClassName(rootObject));
				
				e.addParameter("Exception source message", e.getMessage());
				e.addParameter("Exception source type", e.getClass().getName());
				throw e;
			}
		}

		// Push the Xml output to the client
		try {
			// The whole document is buffered in memory and written in one call. The writer is
			// flushed but not closed, because closing stays with the caller.
			writer.write(strWriter.toString());
			writer.flush();

			return true;
		} catch (IOException e) {
			doc = getTemporaryOutputDocument();
			XmlDataBinderException ex = new XmlDataBinderException("Cannot create Xml output : writer error", e);
			ex.addParameter("Parse and/or validate", "succeed");
			ex.addParameter("root Node", (rootNode == null) ? "unkbown" : rootNode);
			ex.addParameter("root Object", ClassUtil.getShortClassName(rootObject));
			
			ex.addParameter("Exception source message", e.getMessage());
			ex.addParameter("Exception source type", e.getClass().getName());
			
			ex.addParameter("Document", (doc == null) ? "<nullDoc>" : docToStringWriter(false).toString() + ", ");
			throw ex;

		}
	}
	
	/**
	 * Transform the rootObject and his members into an xml doc
	 * 
	 * @param writer the output writer
	 */
	public void objectsToXmlSimple(Writer writer) 
	throws IllegalArgumentException, IllegalStateException , XmlDataBinderException {
		// Unlike objectsToXml, this streams straight to the writer with no buffering or
		// validation, so a failure can leave partial output behind. The checks here throw
		// IllegalStateException unwrapped, but everything inside the try, including binder
		// exceptions, is wrapped in a new XmlDataBinderException.
		if (writer == null) {
			throw new IllegalArgumentException("argument 'writer' is null");
		}

		if (rootObject == null) {
			throw new IllegalStateException("member 'rootObject' is null");
		}

		if (rootObject instanceof XmlTagNameable) {
			rootNode = ((XmlTagNameable) rootObject).writeXmlTagName(rootNode);
		}

		if (rootNode == null) {
			throw new IllegalStateException("member 'rootNode' is null");
		}
		if (doc == null) {
			// Create an empty Document.
			doc = new DocumentImpl();
		}

		XmlDocSerializer xmlSerializer = null;
		try {			
			objectToXmlDocument(doc, rootObject, rootNode);			
			xmlSerializer = new XmlDocSerializer(preserverSpace);
			xmlSerializer.setEncoding(getEncoding());
			xmlSerializer.setW3cXmlVersion(getW3CXmlVersion());
			xmlSerializer.docToWriter(writer, doc, omitXMLDeclaration, null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new XmlDataBinderException(e);
		} finally {
			if (xmlSerializer != null) {
				xmlSerializer.clearState();
			}
			// The document is always discarded, so each call builds from a fresh DocumentImpl,
			// whether it succeeded or failed.
			clearDoc();
		}
	}	

	/**
	 * Transform the rootObject and his members into a string containing the xml
	 * text.
	 * 
	 * @return the resulting string if successful, null otherwise
	 */
	public String objectsToXmlString() throws XmlDataBinderException {
		StringWriter stringWriter = new StringWriter();
		
		// A null result means validation failed.
		if (objectsToXml(stringWriter)) {
			return stringWriter.toString();
		}

		return null;
	}

	/**
	 * Transform the rootObject and his members into xmlFile
	 * 
	 * @param fileName filename of document being written
	 * @return boolean true if successful, false otherwise
	 */
	public boolean objectsToXmlFile(String fileName) throws XmlDataBinderException {

	  OutputStreamWriter outWriter;
		FileOutputStream fout = null;
		boolean ret = false;
		try {
			// The file is opened and truncated before serialization. A false return or an
			// exception therefore leaves an empty or partial file on disk.
			fout = new FileOutputStream(fileName);
			// Using getEncoding() here as well as in the serializer keeps the file's bytes
			// consistent with the encoding named in its XML declaration.
			outWriter = new OutputStreamWriter(fout, getEncoding());
		} catch (FileNotFoundException e) {
			String msg = "Cannot Initialze output: " + e.getMessage()
					+ ", filename: " + fileName;
			throw new XmlDataBinderException(msg, e);
		} catch (UnsupportedEncodingException e) {
			String msg = "Cannot Initialze output: " + e.getMessage()
				+ ", filename: " + fileName
				+ " encoding = " +  getEncoding();
			try {
				fout.close();
			} catch (IOException ignored) {
			}
			throw new XmlDataBinderException(msg, e);
		}

		try {
			ret = objectsToXml(outWriter);
		} finally {
			// Close failures are ignored, so they cannot hide the result or an earlier exception.
			if (outWriter != null) {
				try {
					outWriter.close();
				} catch (IOException ignored) {
				}
			}
		}
		return ret;
	}
	
	/**
	 * <p>
	 * Transform the rootObject and his members into the specified file of xml data. 
	 * </p>
	 * 
	 * @param xmlFile
	 * content of xml data file
	 * @return true if calling <code>validateDocument</code> returns true, false otherwise.
	 */
	public boolean objectsToXmlFile(File xmlFile)
			throws IllegalArgumentException, XmlDataBinderException {
		if (xmlFile == null) {
			throw new IllegalArgumentException("argument 'xmlFile' is null");
		}
		try {
			// createNewFile only creates the file when it is absent. An existing file is
			// overwritten by the FileOutputStream below.
			xmlFile.createNewFile();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			throw new XmlDataBinderException(e);
		}

		Writer bufferedWriter = null;
		FileOutputStream fileOut = null;

		try {

			fileOut = new FileOutputStream(xmlFile);
			bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(fileOut, getEncoding()));

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException ignored) {
				}
			}
			throw new XmlDataBinderException(e);

		}

		try {

			objectsToXmlSimple(bufferedWriter);
			// Flushed explicitly so write errors surface here rather than only at close.
			bufferedWriter.flush();
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new XmlDataBinderException(e);
		} finally {
			try {
				bufferedWriter.close();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}

		}
		
		
		// Here validation happens after writing, by re-reading the file in the same encoding. A
		// file that fails validation stays on disk and the method returns false.
		if (isValidationOn()) {
			// try to validate xml data of file.
			Reader bufferedReader = null;

			try {

				bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile), getEncoding()));				
				InputSource inputSource = new InputSource(bufferedReader);
			
				if (!validateDocument(inputSource)) {
					log.error("failed to validate " + xmlFile);
					return false;
				}

			} catch (IOException e) {
				log.error(e.getMessage(), e);
				throw new XmlDataBinderException(e);
			} finally {

				try {
					if (bufferedReader != null) {
						bufferedReader.close();
					}
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}
		}
		return true;
	}	

	
	/**
	 * Gets a root object which will be used as root for transforming.
	 * 
	 * @return Object root Object if any, initially (when constructed) set using
	 *         constructor, can be set by setRootObject, null otherwise
	 * 
	 * @see #XmlDataBinder(Object)
	 * @see #XmlDataBinder(Object, String)
	 */
	public Object getRootObject() {
		return rootObject;
	}

	/**
	 * Sets a root object which will be used as root for transforming. In case the
	 * rootObject is suited with the XmlTagNameable interface, the rootNode will
	 * be set by the provided method to xml tag name the object will be marshalled
	 * under.
	 * 
	 * @param rootObject
	 *          rootObject object to be set, can be null
	 */
	public void setRootObject(Object rootObject) {
		this.rootObject = rootObject;
		// Setting an XmlTagNameable root object updates rootNode immediately. It is applied again
		// at each marshal or unmarshal call.
		if ((rootObject != null) && (rootObject instanceof XmlTagNameable)) {
			rootNode = ((XmlTagNameable) rootObject).writeXmlTagName(rootNode);
		}
	}

	/**
	 * Gets the root node for the object to be marshalling into or unmarshalling
	 * from.
	 * 
	 * @return String rootNode if any, initially (when constructed) set using
	 *         constructor, can be set by setRootNode, null otherwise
	 */
	public String getRootNode() {
		return rootNode;
	}

	/**
	 * Sets the root node for the object to be marshalled into or unmarshalled
	 * from.
	 * 
	 * @param rootNode
	 *          rootNode name to be set, can be null
	 */
	public void setRootNode(String rootNode) {
		this.rootNode = rootNode;
	}

	/**
	 * Sets the option to omit XMLDeclaration.
	 * 
	 * @param omitXMLDeclaration
	 *          omit the XMLDeclaration if true.
	 */
	public void setOmitXMLDeclaration(boolean omitXMLDeclaration) {
		this.omitXMLDeclaration = omitXMLDeclaration;
	}

	/**
	 * Get the OmitXMLDeclaration option value.
	 * 
	 * @return the OmitXMLDeclaration option value.
	 */
	public boolean getOmitXMLDeclaration() {
		return omitXMLDeclaration;
	}

	/**
	 * Creates an InputSource for a given file name.
	 * 
	 * @param fileName
	 *          name of the file to open
	 * @return InputSource created on fileName
	 */
	public static InputSource fileNameToInputSource(String fileName) throws XmlDataBinderException {
		InputSource inputSource = null;
		try {
			// A byte stream lets the parser decode the file with its declared encoding.
			inputSource = new InputSource(new FileInputStream(new File(fileName)));
			return inputSource;
		} catch (FileNotFoundException e) {
			String msg = "Cannot Initialize input: " + e.getMessage()
					+ ", filename: " + fileName;
			throw new XmlDataBinderException(msg, e);
		}
	}

	/**
	 * Opens a FileWriter given a file name.
	 * 
	 * @param fileName
	 *          name of the file to open
	 * @return FileWriter for the fileName
	 */
	public static FileWriter fileNameToFileWriter(String fileName) throws XmlDataBinderException {
		FileWriter writer = null;

		try {
			writer = new FileWriter(new File(fileName));
			return writer;
		} catch (IOException e) {
			String msg = "Cannot Initialze output: " + e.getMessage()
					+ ", filename: " + fileName;
			throw new XmlDataBinderException(msg, e);
		}
	}

	/**
	 * Gets a tag xml representation from the current document given the tagName.
	 * 
	 * @param parentTagName
	 *          name of parent node containing tag to be converted
	 * @param tagName
	 *          name of node to convert to xml
	 * @param attributeFilter
	 *          the attribute/value map to filter
	 * @return String text representation of tag
	 */
	public String tagElementToString(String parentTagName, String tagName,
			Map<?, ?> attributeFilter) throws XmlDataBinderException {
		StringWriter writer = new StringWriter();
		docTagElementToString(writer, doc, parentTagName, tagName, attributeFilter);
		return writer.toString();
	}

	/**
	 * Outputs the entire xml document of this node to the writer.
	 * 
	 * @param writer
	 *          the output writer
	 */
	public void XmlTagElementToString(Writer writer) throws XmlDataBinderException {
		// Outputs the internal document filtered to the current rootNode tag.
		docTagElementToString(writer, doc, null, this.rootNode, null);
	}

	/**
	 * Outputs an xml tag representation from the current internal document given
	 * the tagName and the parent and root node containing it.
	 * 
	 * @param writer
	 *          the output writer
	 * @param parentTagName
	 *          name of parent node containing tag to be converted
	 * @param tagName
	 *          name of node to convert to xml
	 */
	public void xmlTagElementToString(Writer writer, String parentTagName, String tagName) throws XmlDataBinderException {
		docTagElementToString(writer, doc, parentTagName, tagName, null);
	}

	/**
	 * Outputs an xml tag representation from the current internal document given
	 * the tagName and the parent and root node containing it.
	 * 
	 * @param writer
	 *          the output writer
	 * @param parentTagName
	 *          name of parent node containing tag to be converted
	 * @param tagName
	 *          name of node to convert to xml
	 * @param attributeFilter
	 *          the attribute/value map to filter
	 */
	public void xmlTagElementToString(Writer writer, String parentTagName, String tagName,
			Map<?, ?> attributeFilter) throws XmlDataBinderException {

		docTagElementToString(writer, doc, parentTagName, tagName, attributeFilter);
	}

	/**
	 * Outputs the entire xml document to the writer.
	 * 
	 * @param writer
	 *          the output writer
	 */
	public void xmlTagElementToString(Writer writer, Document doc) throws XmlDataBinderException {
		// The given doc parameter shadows the field, so this outputs that document, not the
		// binder's own one.
		docTagElementToString(writer, doc, null, null, null);
	}

	/**
	 * Prints the xml document of this node given the tagName.
	 * 
	 * @param writer
	 *          the output writer
	 * @param doc
	 *          the document to filter
	 * @param parentTagName
	 *          name of parent node containing tag to be converted
	 * @param tagName
	 *          name of node to convert to xml
	 */
	public void docTagElementToString(Writer writer, Document doc,
			String parentTagName, String tagName) throws XmlDataBinderException {
		docTagElementToString(writer, doc, parentTagName, tagName, null);
	}

	/**
	 * Prints an xml tag representation from a document given the tagName.
	 * 
	 * @param writer
	 *          the output writer
	 * @param aDoc
	 *          document to convert to xml
	 * @param parentTagName
	 *          name of parent node containing tag to be converted
	 * @param tagName
	 *          name of node to convert to xml
	 * @param attributeFilter
	 *          the attribute/value map to filter
	 */
	public void docTagElementToString(Writer writer, Document aDoc,
			String parentTagName, String tagName, Map<?, ?> attributeFilter) throws XmlDataBinderException {

		XmlSerializerFilter xmlFilter = new XmlSerializerFilter(parentTagName, tagName,	attributeFilter);
		// The filter receives internalAttributes so that serialization can tell those attributes
		// apart.
		xmlFilter.setInternalAttributes(internalAttributes);

		XmlDocSerializer xmlSerializer = new XmlDocSerializer(preserverSpace);
		xmlSerializer.setEncoding(getEncoding());
		xmlSerializer.setW3cXmlVersion(getW3CXmlVersion());

		try {
			xmlSerializer.docToWriter(writer, aDoc, omitXMLDeclaration, xmlFilter);
		} catch (IOException e) {
			String msg = "Cannot create Xml output : writer error filter="
					+ xmlFilter.toString();
			throw new XmlDataBinderException(msg, e);
		}
	}
	
	protected Boolean getBooleanOption(Map<String, Object> options, String optionName) {
		
		Object value = options.get(optionName);
		if (value == null) {
			return null;
		}
		
		if (value instanceof Boolean) {
			return ((Boolean) value);
		} else {
			// Non-Boolean values go through Boolean(String), which is true only for "true" in any
			// case. For example, "TRUE" gives true, while "yes", "1" or "on" all give false. A
			// missing key returns null, which callers treat as "leave this setting alone".
			return new Boolean(value.toString());
		}
	}

	/**
	 * Sets the global options for this DataBinder.
	 * 
	 * @param options
	 *          the option list
	 */
	public void activateOptions(Map options) {

		// Every call first resets these settings to their defaults, so an option missing from the
		// map reverts to its default rather than keeping an earlier value. With a null map only
		// these defaults apply and the invocator stays null, because the CachedMethodInvocator
		// fallback further down is never reached.
		Object value = null;
		Boolean b = null;
		
		setSmartDebugLevel(true);
		setValidating(true);
		setOmitXMLDeclaration(false);
		setPreserverSpace(false);
		setInvocator(null);
		
		if (options == null) {
			return;
		}

		// Whole Data-binder
		
		value = options.get("SetLogLevel");
		if ((value != null) && (value instanceof String)) {
			XmlUtil.setXmlPackageLogLevel((String) value);
		}		
			
		b = getBooleanOption(options, "SmartDebug");
		if (b != null) {
			setSmartDebugLevel(b.booleanValue());
		}
		
		b = getBooleanOption(options, "CatchErrors");
		if (b != null) {
			setCatchErrors(b.booleanValue());
		}
		
		b = getBooleanOption(options, "UseSchema");
		if (b != null) {
			setValidating(b.booleanValue());
		}
		
		// The Boolean is stored as is, so the field stays null when the option is absent.
		b = getBooleanOption(options, "http://xml.org/sax/features/namespaces");
		if (b != null) {
			namespaces = b;
		}

		b = getBooleanOption(options, "OmitXmlDeclaration");
		if (b != null) {
			setOmitXMLDeclaration(b.booleanValue());
		}
		b = getBooleanOption(options, "preserveSpace");
		if (b != null) {
			setPreserverSpace(b.booleanValue());
		}
		value = options.get("UseCacheInvocator");
		if ((value != null) && (value instanceof Invocator)) {
			setInvocator((Invocator) value);
		}
		
		b = getBooleanOption(options, "SilentErrorHandler");
		if (b != null) {
			setSilentErrorHandler(b.booleanValue());
		}			
		
		b = getBooleanOption(options, "schemaLocationEnabled");
		if (b != null) {
			setSchemaLocationEnabled(b.booleanValue());
		}
		
		value = options.get("productNameSpace");
		if ((value != null) && (value instanceof String)) {
			setProductNameSpace((String) value);
		}			
				
		
		// IBasicXmlDataBinders
		value = options.get("TagAttributeReadMapper");
		if ((value != null) && (value instanceof XmlTagAttributeReadMapper)) {
			setReadMapper((XmlTagAttributeReadMapper) value);
		}
		value = options.get("TagAttributeWriteMapper");
		if ((value != null) && (value instanceof XmlTagAttributeWriteMapper)) {
			setWriteMapper((XmlTagAttributeWriteMapper) value);
		}
		
		value = options.get("TagAttributeContextMap");
		if ((value != null) && (value instanceof Map)) {
			setMappingContext((Map) value);
		}

		// uses the cachedInvocator if the no cached invocator is specified.
		if (getInvocator() == null) {
			setInvocator(CachedMethodInvocator.getInstance());
		}

		// XmlDataBinder
		value = options.get("SetXercesFeature");
		if ((value != null) && (value instanceof Map)) {
			setFeature((Map) value);
		}		
		
		value = options.get("SetXercesProperty");
		if ((value != null) && (value instanceof Map)) {
			setProperty((Map) value);
		}
		value = options.get("XmlEncoding");
		if ((value != null) && (value instanceof String)) {
			setEncoding((String) value);
		}
		// W3CXmlEncoding names the W3C XML version written in the declaration.
		value = options.get("W3CXmlEncoding");
		if ((value != null) && (value instanceof String)) {
			setW3cXmlVersion((String) value);
		}
		b = getBooleanOption(options, "EncodingDetection");
		if (b != null) {
			setEncodingDetection(b.booleanValue());
		}
	}

	/**
	 * Returns the document that represents the content of the object.
	 * 
	 * @return Document
	 */
	public Document getDoc() {
		return doc;
	}

	/**
	 * Returns the definition to use the instance schema.
	 * 
	 * @param schemaName
	 *          name of the schema
	 * @return String
	 */
	public static String getSchemaDefinition(String schemaName) {
		char quot = '"';
		return new StringBuilder()
		.append(" xmlns:xsi=")
		.append(quot)
		.append("http://www.w3.org/2001/XMLSchema-instance")
		.append(quot)
		.append(" ")
		.append("xsi:noNamespaceSchemaLocation")
		.append("=")
		.append(quot)
		.append(schemaName)
		.append(quot)
		.append(" ")
		.toString();
	}

	/**
	 * Returns the XML declaration using the default version and XML encoding.
	 * 
	 * @return java.lang.String : The XML declaration using the default XML
	 *         encoding: XML_ENCODING.
	 */
	public static String getXMLDeclaration() {
		return getXMLDeclaration(null, null);
	}

	/**
	 * Obtain the XML declaration for the given encoding setting.
	 * 
	 * @param version
	 *          XML version
	 * @param xmlEncoding
	 *          Can be null, default value is: EncoderUtil.XML_ENCODING
	 * @return java.lang.String The XML declaration
	 */
	public static String getXMLDeclaration(String version, String xmlEncoding) {
		if (version == null) {
			version = XML_VERSION;
		}
		if (xmlEncoding == null) {
			xmlEncoding = EncoderUtil.XML_ENCODING;
		}
		// For example, ("1.0", "UTF-8") gives <?xml version="1.0" encoding="UTF-8"?>.
		return ("<?xml version=\"" + version + "\" encoding=\"" + xmlEncoding + "\"?>");
	}

	/**
	 * Indicates if the element and the text nodes containing only white space
	 * will be kept during the both serializing or parsing.
	 * <p>
	 * Preserve the element content or text node containing only space.
	 * </p>
	 * <p>
	 * The whitespace characters are space, tab, line feed and carriage return.
	 * </p>
	 * <p>
	 * Default value is false.
	 * </p>
	 * 
	 * @return true if the element and the text node containing only white space
	 *         will be kept false otherwise.
	 */
	public boolean isPreserverSpace() {
		return preserverSpace;
	}

	/**
	 * Sets the option to Preserve the element content or text node containing
	 * only space.
	 * 
	 * @param preserverSpace :
	 *          The XML DataBinder will keep the whitespace characters into Dom
	 *          element if preserveSpace is true.
	 */
	public void setPreserverSpace(boolean preserverSpace) {
		this.preserverSpace = preserverSpace;
	}

	/**
	 * Returns the xml encoding.
	 * 
	 * @return String: encoding string using java specified encoding names.
	 */
	public String getEncoding() {
		// A null encoding means the default, so setEncoding(null) restores
		// EncoderUtil.XML_ENCODING.
		if (encoding == null) {
			return EncoderUtil.XML_ENCODING;
		}
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Defaults to "1.0"; the option W3CXmlEncoding sets it.
	 */
	public String getW3CXmlVersion() {
		return this.w3cXmlVersion;
	}

	public void setW3cXmlVersion(String w3cXmlVersion) {
		this.w3cXmlVersion = w3cXmlVersion;
	}

	public boolean isEncodingDetection() {
		return encodingDetection;
	}

	public void setEncodingDetection(boolean encodingDetection) {
		this.encodingDetection = encodingDetection;
	}

	public String getXmlEncodingProperty() {
		return this.xmlEncodingProperty;
	}

}
