package com.dalrolia.common.core.test;

import com.dalrolia.common.core.util.xml.EncoderUtil;

import java.io.IOException;

import junit.framework.TestCase;

public class FileCompareUtil
{

  public static void compareXmlFile(String fileName1, String fileName2)
    {
        // the following comparison is crude and works in the limited way
        // Comments and white space will cause compare failure but the 
        // user can always use windiff to see exactly what had changed
        
        String f1= "f1"; 
        // Distinct placeholders make the assertion fail when either file cannot be read, instead
        // of two empty strings comparing equal.
        String f2= "f2"; 

        try
        {
            f1=EncoderUtil.xmlFileToString(fileName1);
            f2=EncoderUtil.xmlFileToString(fileName2);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The second file is passed as the expected value.
        TestCase.assertEquals(f2, f1);
    }
}
