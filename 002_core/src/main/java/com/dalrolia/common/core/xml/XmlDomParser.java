/*
 * Extends the Xerces DOM parser so that, while it builds a document, it remembers the raw name of
 * the most recently started element and a system id handed in from outside, and
 * getCurrentStateInfo turns both into one text line. The remaining document callbacks only
 * delegate to the parent.
 */
package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.util.StringUtil;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLParserConfiguration;

/**
 * DOM parser that keeps track of the element being parsed and the last entity.
 */
public class XmlDomParser extends DOMParser
{
	String activeElement=null;
	String lastEntity=null;
	
	public XmlDomParser(XMLParserConfiguration config)
	{
		super(config);
	}

	public XmlDomParser()
	{
		super();
	}

	public XmlDomParser(SymbolTable symbolTable)
	{
		super(symbolTable);
	}

	public XmlDomParser(SymbolTable symbolTable, XMLGrammarPool grammarPool)
	{
		super(symbolTable, grammarPool);
	}

	/* (non-Javadoc)
	 * @see org.apache.xerces.xni.XMLDocumentHandler#startDocument(org.apache.xerces.xni.XMLLocator, java.lang.String, org.apache.xerces.xni.NamespaceContext, org.apache.xerces.xni.Augmentations)
	 */
	public void startDocument(XMLLocator locator, String encoding, NamespaceContext namespaceContext, Augmentations augs)	throws XNIException
	{
		super.startDocument(locator, encoding, namespaceContext, augs);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.xerces.xni.XMLDocumentHandler#startElement(org.apache.xerces.xni.QName, org.apache.xerces.xni.XMLAttributes, org.apache.xerces.xni.Augmentations)
	 */
	public void startElement(QName element, XMLAttributes attributes, Augmentations augs) throws XNIException
	{
		// Stored before the parent builds the node, so a failure inside that call still reports
		// this element. Nothing clears it when an element ends, so it names the last started
		// element, not necessarily the one still open.
		activeElement=element.rawname;
		super.startElement(element, attributes, augs);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.xerces.xni.XMLDocumentHandler#endDocument(org.apache.xerces.xni.Augmentations)
	 */
	public void endDocument(Augmentations augs) throws XNIException
	{
		super.endDocument(augs);
	}
	
	public String getCurrentStateInfo()
	{
		return StringUtil.printString("currentElement", activeElement) +
				", "+
				StringUtil.printString("lastEntity", lastEntity);
	}

	/**
	 * The only place in the class that sets lastEntity; the parser callbacks never touch it.
	 */
	public void setLastEntity(String systemId)
	{
		lastEntity=systemId;
	}

}
