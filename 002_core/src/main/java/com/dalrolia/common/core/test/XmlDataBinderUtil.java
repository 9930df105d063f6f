package com.dalrolia.common.core.test;

import com.dalrolia.common.core.bytecode.CachedMethodInvocator;
import com.dalrolia.common.core.util.xml.EncoderUtil;
import com.dalrolia.common.core.xml.XmlDataBinder;
import com.dalrolia.common.core.xml.XmlDataBinderException;

import java.io.IOException;

import junit.framework.TestCase;

public class XmlDataBinderUtil
{
    public static final String nl = System.getProperty("line.separator");
    
    public static final int CHECK_NONE = 0;
  
    public static final int CHECK_TO_FILE = 1;
    
    public static final int CHECK_TO_STRING = 2;

    /**
     * The flags are tested with &, so CHECK_TO_ALL (1 + 2 = 3) runs both checks and CHECK_NONE (0)
     * runs neither.
     */
    public static final int CHECK_TO_ALL = CHECK_TO_FILE + CHECK_TO_STRING;
    

    /**
     * The root object is always set, but rootNode is applied only when non-null. Validation is
     * turned on only when both schemaName and basePath are given; with no schemaName it is turned
     * off.
     */
    public static XmlDataBinder InitializeDataBinder( 
            String rootNode, Object rootObject, // Required
            boolean bUseResourcePath, String basePath, Class<?> loader, String schemaName // Optional
    )
    {
        // Create Binder
        XmlDataBinder xmlBinder = new XmlDataBinder();
        
        // Give binder a pointer to the top-level object we want to associate xml with.
        xmlBinder.setRootObject( rootObject );
        
        // Tell binder which tag to expect as the root node of the Xml data
        if(rootNode!=null){
        	xmlBinder.setRootNode(rootNode);
        }
        
        // Validation
        if( schemaName != null ) {
            // Set the rootNode schema key
        	xmlBinder.setRootNode(rootNode);
            // The schema key is bound to the root node as the binder reports it after setting, not
            // to the argument itself.
            String node = xmlBinder.getRootNode();
            
            if( basePath != null ) {
                // Associate a unique identifier with this rootObject
            	xmlBinder.addSchemaKeyToTag( schemaName , node );
                
                // Turn schema validation on
            	xmlBinder.setValidating( true );
                
                // Set location of our schemas (e.g. base dir)
                if( bUseResourcePath ) {
                    // bUseResourcePath chooses whether basePath is resolved through loader's
                    // resources or used as a file-system directory.
                    xmlBinder.setPathForResources( basePath, loader );
                }
                else {
                    xmlBinder.setPathForFiles( basePath );
                }
            }
        }
        else {
            // Not validating so turn validation off
            xmlBinder.setValidating( false );
        }
        
        return xmlBinder;
    }
    
    /**
     * Reads inputFile into the object graph under rootObject, then writes the objects back out and
     * checks them at the requested checkLevel. It returns the binder so the caller can inspect the
     * loaded objects.
     */
    public static XmlDataBinder
    XmlDataBinderReader( 
        String rootNode, Object rootObject, // Required
        String schemaName, // Optional
        boolean bUseResourcePath, String basePath, Class<?> loader, 
        String inputFile, String expectedResFile,
        CachedMethodInvocator cachedInvocator, int checkLevel
    ) 
    	throws XmlDataBinderException, IOException
    {
        // Create Binder
        XmlDataBinder xmlBinder = InitializeDataBinder( rootNode, rootObject,
            bUseResourcePath, basePath, loader, schemaName
        );

        // using non-reflection method calls.
        if(cachedInvocator!=null) {
            xmlBinder.setInvocator(cachedInvocator);
        }
        
        // Convert xml file to objects
        xmlBinder.xmlFileToObjects(inputFile);
        
        String xmlRes =""; 
        String expectedString="";
        
        if(expectedResFile==null) {
            // With no expected file, the input itself is the expectation, so the file must come
            // back unchanged after reading and rewriting.
            expectedResFile = inputFile;
        }
        // The comparison is of whole strings, so a change in comments or whitespace against the
        // expected file fails the check.
        if((checkLevel & CHECK_TO_FILE) != 0) {
            // Write output file
            xmlBinder.objectsToXmlFile(inputFile+".out");

            // Do comparison
            FileCompareUtil.compareXmlFile( inputFile+".out", expectedResFile );
        }
        
        if((checkLevel & CHECK_TO_STRING) != 0) {
            xmlRes = xmlBinder.objectsToXmlString();

            // Do Assert
            expectedString = EncoderUtil.xmlFileToString(expectedResFile);
            // Both strings are printed before the assert so a mismatch can be seen in the console
            // output.
            System.out.println("expectedString="+expectedString);
            System.out.println("        xmlRes="+xmlRes);
            TestCase.assertEquals(expectedString, xmlRes);
        }
        
        return xmlBinder;
    }
    
    /**
     * Serializes the binder's objects and returns the XML. With a null outputFile it returns the
     * XML without any check.
     */
    public static String XmlDataBinderWriter( 
        XmlDataBinder xmlBinder,
        String rootNode, Object rootObject, // Required
        String schemaName, // Optional
        boolean bUseResourcePath, String basePath, Class<?> loader,
        String outputFile, int checkLevel
    ) 
    	throws XmlDataBinderException, IOException
    {
        if(xmlBinder==null) {
            // Create Binder
            xmlBinder = InitializeDataBinder( rootNode, rootObject,
                bUseResourcePath, basePath, loader, schemaName
            );
        }
        
        // Write output file
        String  xmlRes = xmlBinder.objectsToXmlString();
        
        if(outputFile==null) {
            return xmlRes;
        }
        
        String outputString = "";
        if(outputFile!=null){
            // outputFile is read here as the expected XML, before anything is written. Only
            // outputFile + ".out" is ever written.
            outputString = EncoderUtil.xmlFileToString(outputFile);
        }
        

        // check output to a file
        if((checkLevel & CHECK_TO_FILE) != 0) {
            xmlBinder.objectsToXmlFile(outputFile+".out");
            FileCompareUtil.compareXmlFile(outputFile, outputFile+".out");
        }

        if((checkLevel & CHECK_TO_STRING) != 0) {
            xmlRes = xmlBinder.objectsToXmlString();
            TestCase.assertEquals(outputString, xmlRes);
        }
        
        return xmlRes;
    }
}
