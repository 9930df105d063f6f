/*
 * Finds tags in an XML string by scanning characters rather than parsing, and cuts out whole
 * elements, element bodies or attribute values. getXmlBody locates a start tag and fills an
 * XmlBody with its positions. extractFirstOccurenceOfXmlTag then finds the matching closing tag
 * and sets endBodyIndex and endTagIndex. getXmlString cuts the text from those positions. The
 * cutXml methods repeat the search on one instance and restart each time from the previous
 * endTagIndex, because each search overwrites that shared state. concatAllXmlPieces uses
 * cutXmlAndGetListByTag to gather matching elements from several files into one new document.
 */
package com.dalrolia.common.core.util.xml;

import com.dalrolia.common.core.exception.CommonCoreException;
import com.dalrolia.common.core.util.file.FileFinder;
import com.dalrolia.common.core.util.file.FileUtilities;
import com.dalrolia.common.core.xml.XmlDataBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XmlStringUtil
{
    private static final Log log=LogFactory.getLog(XmlStringUtil.class);

    /**
     * Whitespace that may stand between a tag name, its attributes, the equals sign and the
     * closing marker.
     */
    public static String JUMPCHARS=" \r\n\t";
    
    // Positions and state of a tag found in an XML string
    class XmlBody
    {
    	/**
    	 * Index of the opening less-than sign, or -1 when no tag was found.
    	 */
    	public int startTagIndex;
    	/**
    	 * First index after the start tag's greater-than sign; when xmlKO is set it instead holds
    	 * the position where scanning failed.
    	 */
    	public int startBodyIndex;
    	/**
    	 * Set when the start tag or its closing tag cannot be matched, or when a non-empty tag of
    	 * the same name is nested inside.
    	 */
    	public boolean xmlKO;
    	/**
    	 * True for a self-closing tag. It stays true while the tag is not found or is malformed.
    	 */
    	public boolean empty;
    	public boolean tagFound;

    	public XmlBody(int startTagIndex, int startBodyIndex, boolean xmlKO, boolean empty, boolean tagFound)
		{
    		this.startTagIndex=startTagIndex;
    		this.startBodyIndex=startBodyIndex;
    		this.xmlKO=xmlKO;
    		this.empty=empty;
    		this.tagFound=tagFound;
		}
    }

    private XmlBody xmlBody=null;

    /**
     * Index of the closing tag's less-than sign, or of startBodyIndex when there is no closing
     * tag.
     */
    protected int endBodyIndex;

    /**
     * First index after the closing tag, which is where a following search restarts. For a
     * self-closing tag it is the index just after its greater-than sign.
     */
    protected int endTagIndex;

    public XmlStringUtil()
    {
    	// Starts in the not-found state, so getXmlString returns null until a search has run.
    	xmlBody=new XmlBody(-1,-1,false,true,false);
    	endBodyIndex=-1;
    	endTagIndex=-1;
    }
    
    // Returns the index of the first character from fromIndex that is not in jumpChars
    public static int jumpCharacters(StringBuffer xmlString,String jumpChars,int fromIndex)
    {
        int pos=fromIndex;
        // A start at or past the end returns the length, so callers always get an index inside
        // 0..length.
        if (pos>=xmlString.length())
            return xmlString.length();
        do
        {
            char ch=xmlString.charAt(pos);
            if (jumpChars.indexOf(ch)<0)
                return pos;
            pos++;
        } while (pos<xmlString.length());
        return xmlString.length();
    }
    
    // Returns the quoted value of attribute between fromIndex and toIndex, or null
    private String getAttribute(StringBuffer xmlString,String attribute,int attrLength,int fromIndex,int toIndex)
    {
        int posAttr=xmlString.indexOf(attribute,fromIndex);
        // A hit whose name would run past toIndex counts as absent.
        if ((posAttr<0) || (posAttr>=toIndex-attrLength))
            return null;
        int posEndAttr=posAttr+attrLength;
        // The name must follow whitespace, so searching id skips xid; on a mismatch the search
        // resumes after this hit. In <a xid="2" id="7">, the hit inside xid is skipped and 7 is
        // returned.
        if (posAttr>0)
        {
            char ch=xmlString.charAt(posAttr-1);
            if (" \r\n\t".indexOf(ch)<0)
                return  getAttribute(xmlString,attribute,attrLength,posEndAttr, toIndex);
        }
        int startValue=jumpCharacters(xmlString,JUMPCHARS,posEndAttr);

        // A name that is not followed by an equals sign is only a substring of something else, so
        // the search goes on from here.
        if (xmlString.charAt(startValue)!='=')
            return  getAttribute(xmlString,attribute,attrLength,startValue, toIndex);

        startValue=jumpCharacters(xmlString,JUMPCHARS,startValue+1);

        if (startValue>toIndex)
            return null;
            
        // Only double-quoted values are recognized; any other first character restarts the search.
        if (xmlString.charAt(startValue)!='\"')
        	return  getAttribute(xmlString,attribute,attrLength,startValue, toIndex);

        int endValue=xmlString.indexOf("\"",startValue+1);
        if ((endValue<0) || (endValue>toIndex))
            return null;

        return xmlString.substring(startValue+1,endValue);
    }

    // Locates the next start tag of tagName and fills body with its positions
    private void getXmlBody(XmlBody body,StringBuffer xmlString,String tagName,int fromIndex)
    {
        int pos,endIndex;

        int tagLength=tagName.length();

        // Resets every field before the search, so no state from an earlier search survives.
        body.startTagIndex=xmlString.indexOf("<"+tagName,fromIndex);
        body.startBodyIndex=-1;
        body.xmlKO=false;
        body.empty=true;
        body.tagFound=false;
        
        if (body.startTagIndex<0)
        	return;

        body.tagFound=true;

        // pos is the first index after the tag name. In <a x="1">b</a> with tag a, pos is 2 and
        // endIndex is 3.
        pos=body.startTagIndex+tagLength+1;
        
        endIndex=jumpCharacters(xmlString,JUMPCHARS,pos);

        // A slash right after the name, as in <a/>, must be followed by optional whitespace and a
        // greater-than sign. The tag then counts as empty, with its body starting just after it.
        if (xmlString.charAt(endIndex)=='/')
        {
            endIndex=jumpCharacters(xmlString,JUMPCHARS,endIndex+1);

            if (xmlString.charAt(endIndex)!='>')
            {
                body.startBodyIndex=endIndex;
                body.xmlKO=true;
                return;
            }
            
            body.startBodyIndex=endIndex+1;
            return;
        }
        
        // a longer tag name that starts with tagName: search further
        if ((pos==endIndex) && (xmlString.charAt(endIndex)!='>'))
        {
            getXmlBody(body,xmlString,tagName,pos); 
            return;
        }
        
        pos=xmlString.indexOf(">",endIndex);
        if (pos<0)
        {
            body.startBodyIndex=endIndex;
            body.xmlKO=true;
            return;
        }

        // For <a x="1">b</a> the greater-than sign is at 8, so the body starts at 9.
        body.startBodyIndex=pos+1;
        
        // A slash before the greater-than sign means the tag closes itself after its attributes,
        // as in <a x="1"/>, and empty stays true.
        if (xmlString.charAt(pos-1)=='/')
        	return;

        body.empty=false;
    }

    public void extractFirstOccurenceOfXmlTag(StringBuffer xmlString,String tagName,int fromIndex)
    {
        int pos;
        getXmlBody(xmlBody,xmlString,tagName,fromIndex);
        // Both ends first take the start-tag end, so empty, missing and malformed tags still leave
        // defined indexes for callers to continue from.
        endTagIndex=xmlBody.startBodyIndex;
        endBodyIndex=xmlBody.startBodyIndex;
        if (xmlBody.xmlKO)
        {
        	log.debug(""+xmlString+" 'tag at "+xmlBody.startTagIndex+" error at "+xmlBody.startBodyIndex+" (search tag is "+tagName);
        	return;
        }
        
        if (!xmlBody.tagFound)
            return;
            
        if (xmlBody.empty)
        	return;

        // The closing tag must be written exactly as </name> with no inner whitespace. In the
        // example it is found at 10, which gives endTagIndex 14 and endBodyIndex 10.
        pos=xmlString.indexOf("</"+tagName+">",xmlBody.startBodyIndex);
        if (pos<0)
        {
            xmlBody.xmlKO=true;
            return;
        }
        
        endTagIndex=pos+tagName.length()+3;
        endBodyIndex=pos;
        
        StringBuffer itSelf=new StringBuffer(xmlString.substring(xmlBody.startBodyIndex,pos));
        
        XmlBody subBody = new XmlBody(-1,-1,false,true, false);

        // nested tags of the same name are not supported
        getXmlBody(subBody,itSelf,tagName,0);
        // Only a non-empty inner tag of the same name marks the result malformed; a self-closing
        // inner tag is allowed.
        if (subBody.tagFound && !subBody.empty)
	        xmlBody.xmlKO=true;
    }

    private String getXmlString(StringBuffer xmlString,boolean isMarkersExcluded)
    {
        // Null stands for both a missing tag and a malformed one.
        if ((xmlBody.xmlKO) || (!xmlBody.tagFound))
            return null;
        if (isMarkersExcluded)
        {
        	// A self-closing tag has no body, so the body form is the empty string.
        	if (xmlBody.empty)
        		return "";
            return xmlString.substring(xmlBody.startBodyIndex,endBodyIndex);
        }
        else
            return xmlString.substring(xmlBody.startTagIndex,endTagIndex);
    }
    
    public static String extractFirstOccurenceOfXmlTag(StringBuffer xmlString,String tagName,int fromIndex,boolean isMarkersExcluded)
    {
    	// A fresh instance per call, so no search state is carried between calls.
    	XmlStringUtil xmlStringUtil = new XmlStringUtil();
        xmlStringUtil.extractFirstOccurenceOfXmlTag(xmlString,tagName,fromIndex);
        return xmlStringUtil.getXmlString(xmlString,isMarkersExcluded);
    }

    
    // Maps the value of attribute to the whole XML piece of each tag occurrence
    public static final HashMap<String, String> cutXml(String xml, String tag, String attribute)
    {
        HashMap<String,String> map = new  HashMap<String,String>();
        
        StringBuffer xmlString=new StringBuffer(xml);

        int length=xmlString.length();
        int attrLength=attribute.length();

        int tagLength=tag.length();
        
        XmlStringUtil xmlStringUtil=new XmlStringUtil();
        
        int startIndex=0;
        
        while (startIndex<length)
        {
            xmlStringUtil.extractFirstOccurenceOfXmlTag(xmlString,tag,startIndex);

            // Stops at the first malformed or missing tag; later tags are not examined.
            if ((xmlStringUtil.xmlBody.xmlKO) || (!xmlStringUtil.xmlBody.tagFound))
            {
                break;
            }
            
            // The attribute is searched only inside the start tag, from just after the name up to
            // its greater-than sign.
            String attrValue=xmlStringUtil.getAttribute(xmlString,attribute,attrLength,xmlStringUtil.xmlBody.startTagIndex+tagLength+1,xmlStringUtil.xmlBody.startBodyIndex);
            
            if (attrValue != null)
            {
            	String xmlPiece=xmlString.substring(xmlStringUtil.xmlBody.startTagIndex,xmlStringUtil.endTagIndex);
            	// A later element with the same attribute value replaces the earlier one in the
            	// map.
            	map.put(attrValue,xmlPiece);
            }                        
                
            // Restarting after the closing tag means tags nested inside a found element are not
            // visited separately.
            startIndex=xmlStringUtil.endTagIndex;        
        }
        
        return map;
    }

    public static final List<String> cutXmlAndGetListByTag(String xml, String tag, boolean isMarkersExcluded)
    {
    	List<String> list = new ArrayList<String>();
    	String xmlPiece=null;
    
    	StringBuffer xmlString=new StringBuffer(xml);
    
    	int length=xmlString.length();
    
    	XmlStringUtil xmlStringUtil=new XmlStringUtil();
    
    	int startIndex=0;
    	
    	while (startIndex<length)
    	{
    		xmlStringUtil.extractFirstOccurenceOfXmlTag(xmlString,tag,startIndex);
    
    		xmlPiece=xmlStringUtil.getXmlString(xmlString,isMarkersExcluded);
    		
    		if (xmlPiece == null)
    		{
    			break;
    		}
    		list.add(xmlPiece);
    		// endTagIndex always lies past the tag that was found, so every pass moves forward and
    		// the loop ends.
    		startIndex=xmlStringUtil.endTagIndex;
    	}
    	return list;
    }

    public static final List<String> cutXmlAndGetListByContiguousTag(String xml, String tag, boolean isMarkersExcluded)
    {
    	List<String> list = new ArrayList<String>();
    	String xmlPiece=null;
    
    	StringBuffer xmlString=new StringBuffer(xml);
    
    	int length=xmlString.length();
    
    	XmlStringUtil xmlStringUtil=new XmlStringUtil();
    
    	int startIndex=0;
    	
    	while (startIndex<length)
    	{
    		xmlStringUtil.extractFirstOccurenceOfXmlTag(xmlString,tag,startIndex);
    
    		xmlPiece=xmlStringUtil.getXmlString(xmlString,isMarkersExcluded);
    		
    		if (xmlPiece == null)
    		{
    			break;
    		}
    		
    		// After the first match, which may stand anywhere, the next tag must begin exactly one
    		// character after the previous end. In <a/>\n<a/> the first ends at 4 and the second
    		// starts at 5, so both are kept; any other gap stops the list.
    		if ((startIndex==0) || (xmlStringUtil.xmlBody.startTagIndex==startIndex+1))
    			list.add(xmlPiece);
    		else break;
    		
    		startIndex=xmlStringUtil.endTagIndex;
    	}
    	return list;
    }
    
    public static final String cutXmlAndGetFirstOccurenceByTag(String xml, String tag)
    {
    	StringBuffer xmlString=new StringBuffer(xml);
    	XmlStringUtil xmlStringUtil=new XmlStringUtil();
    
    	xmlStringUtil.extractFirstOccurenceOfXmlTag(xmlString,tag,0);
    	// The whole element with its markers, or null when the tag is absent or malformed.
    	return xmlStringUtil.getXmlString(xmlString,false);
    }

    public static final List<String> cutXmlAndGetListByAttribute(String xml, String tag, String attribute)
    {
        List<String> list = new ArrayList<String>();
        StringBuffer xmlString=new StringBuffer(xml);

        int length=xmlString.length();
        int attrLength=attribute.length();
        
        XmlStringUtil xmlStringUtil=new XmlStringUtil();
        int startIndex=0;
        int tagLength=tag.length();
        
        while (startIndex<length)
        {
            xmlStringUtil.extractFirstOccurenceOfXmlTag(xmlString,tag,startIndex);            
            
            if ((xmlStringUtil.xmlBody.xmlKO) || (!xmlStringUtil.xmlBody.tagFound))
            {
                break;
            }
            
            String attrValue=xmlStringUtil.getAttribute(xmlString,attribute,attrLength,xmlStringUtil.xmlBody.startTagIndex+tagLength,xmlStringUtil.xmlBody.startBodyIndex);
            // Elements without the attribute are skipped; duplicate values are kept in document
            // order.
            if (attrValue != null)
            	list.add(attrValue);
            
            startIndex=xmlStringUtil.endTagIndex;
        }
        return list;
    }

    /**
     * Find all files matching a pattern and then concatenate the tagPiece's that are within those files. 
     * 
     */
    public static String concatAllXmlPieces(String path , String tagName, String tagPiece, 
									 String filePrefix, String fileSuffix) throws CommonCoreException
    {
        // Files are handled in the order in which FileFinder returns them.
        List<String>  fileList = FileFinder.getDirFiles(path, filePrefix, fileSuffix);
        // The result gets a new XML declaration and root element, with the schema definition that
        // XmlDataBinder supplies for tagName.
        StringBuffer srceXmlBuffer = new StringBuffer(XmlDataBinder.getXMLDeclaration());
		srceXmlBuffer.append(FileUtilities.NEWLINE + "<" + tagName);
		srceXmlBuffer.append(XmlDataBinder.getSchemaDefinition(tagName));
		srceXmlBuffer.append(">" + FileUtilities.NEWLINE);
        for (int i =0; i<fileList.size(); i++) {
            String srceXmlString;
			try {
				// Each file is decoded with the encoding named in its own XML declaration, or with
				// the default one when it names none.
				srceXmlString = EncoderUtil.xmlFileToString(fileList.get(i));
			} catch (IOException e) {
				// The IOException is wrapped together with the name of the file that failed.
				throw new CommonCoreException("cannot open : "+fileList.get(i),e);
			}
            // Whole elements with their markers are copied, and each one is followed by a newline.
            List<String> formulaList = XmlStringUtil.cutXmlAndGetListByTag(srceXmlString,tagPiece,false);
            for (int k=0; k<formulaList.size(); k++)
            {
                String xmlFormulaString=formulaList.get(k);
                srceXmlBuffer.append(xmlFormulaString + FileUtilities.NEWLINE);
                
            }                        
        }
		srceXmlBuffer.append("</" + tagName + ">");
		return srceXmlBuffer.toString();
	}

}
