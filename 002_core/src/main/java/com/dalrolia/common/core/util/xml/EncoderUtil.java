package com.dalrolia.common.core.util.xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

public class EncoderUtil
{
	public static final String XML_ENCODING=IANAJavaEncodingMap.getDefaultXMLFileEncoding();
	
	public static void StringToFile (String fileName, String data) 
	throws IOException
	{
		StringToFile (fileName, data,false);
	}

	public static void StringToFile (String fileName, String data,boolean removeFile) 
	throws IOException
	{
		if (removeFile)
		{
			File f = new File(fileName);
			f.delete();
		}
		FileWriter fr=null;
		try
		{
			fr= new FileWriter(fileName);
			fr.write(data);
			fr.flush();
		} finally
		{
			if (fr != null)
			{
				fr.close();
			}
		} 
	}

	public static void appendStringToFile (String fileName, String data) 
	throws IOException
	{
		FileWriter fr=null;
		try
		{
			fr= new FileWriter(fileName,true);
			fr.write(data);
			fr.flush();
		} finally
		{
			if (fr != null)
			{
				fr.close();
			}
		} 
	}	
	
	public static String bufferedReaderToString(BufferedReader br)
	throws IOException
	{
		StringBuffer res=new StringBuffer("");
		
		String line;
		int noLine=1;
		while ((line=br.readLine())!= null) { 
			res.append(line);
			res.append("\n");
			noLine++;
		}
		return res.toString();
	}
	
	public static String fileToString(String fileName)
	throws IOException
	{
		String res="";
		FileReader fr=null;
		try
		{
			fr=new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);
			res=bufferedReaderToString(br);
		} finally
		{
			if (fr != null)
				fr.close();
		}
		return res;
	}

	public static String inputStreamToString(InputStream in)
	throws IOException
	{
		String res=null;
		BufferedReader br=null;
		try
		{
			String xmlEncoding=IANAJavaEncodingMap.getIANA2JavaMapping(XML_ENCODING);
			br = new BufferedReader(new InputStreamReader(in, xmlEncoding));
			res=bufferedReaderToString(br);
		} finally
		{
			if (br != null)
				br.close();
		}

		return res;

	}

	// Writes the string using the encoding declared in its XML header, or the default one
	public static void StringToXmlFile (String fileName, String data)
	throws IOException
	{ 
		String xmlEncoding=getXmlEncoding(data);
		if (xmlEncoding==null)
			xmlEncoding=IANAJavaEncodingMap.getIANA2JavaMapping(XML_ENCODING);

		FileOutputStream fileOut = null;
		OutputStreamWriter sw = null;

		try
		{
			fileOut = new FileOutputStream(new File(fileName));
			sw = new OutputStreamWriter(fileOut, xmlEncoding);
			sw.write(data);
			sw.flush();
		} finally
		{
			if (sw != null)
				sw.close();
			if (fileOut != null)
				fileOut.close();
		} 

	}

	public static String xmlFileToString(String fileName)
	throws IOException
	{
		StringBuffer buf=xmlFileToStringBuffer(fileName);
		if (buf==null)
			return null;
		return buf.toString();
	}
	
	// Reads the file using the encoding declared in its first line, or the default one
	public static StringBuffer xmlFileToStringBuffer(String fileName)
	throws IOException
	{
		String xmlEncoding=readXmlEncoding(fileName);
		if (xmlEncoding==null)
			xmlEncoding=IANAJavaEncodingMap.getIANA2JavaMapping(XML_ENCODING);

		StringBuffer res=new StringBuffer("");
		FileInputStream fileIn = null;

		BufferedReader br = null;
		try
		{
			fileIn = new FileInputStream(fileName);
			br = new BufferedReader(new InputStreamReader(fileIn, xmlEncoding));

			String line;
			int noLine=1;
			while ((line=br.readLine())!= null) { 
				res.append(line);
				res.append("\n");
				noLine++;
			}
		} finally
		{
			if (br != null)
				br.close();
			if (fileIn != null)
				fileIn.close();
		}
		return res;
	}
	
	public static String xmlUrlToString(URL resourceUrl)
	throws IOException
	{
		String fileName;
		fileName = resourceUrl.getFile();
		return xmlFileToString(fileName);
	}
	
	public static String xmlResourceToString(Class<?> loader,String resourceName)
	throws IOException
	{
		URL resourceUrl;
		resourceUrl = loader.getResource(resourceName);
		return xmlUrlToString(resourceUrl);
	}
	
	// Guesses the encoding from the leading byte order mark or XML declaration
	public static String detectEncoding(String s)
	{
		if (s.startsWith("\u00FE\u00FF")) return "UTF-16BE";
		else if (s.startsWith("\u00FF\u00FE")) return "UTF-16LE";
		else if (s.startsWith("\u00EF\u00BB\u00BF")) return "UTF-8";
		else if (s.startsWith("\u0000\u003c\u0000\u003f")) return "UTF-16BE";
		else if (s.startsWith("\u003c\u0000\u003f\u0000")) return "UTF-16LE";
		else if (s.startsWith("<?xml")) return "";

		else if (s.startsWith("\u003c\u003f")) return "";

		else return XML_ENCODING;
	}

	// Returns the Java name of the encoding declared in the XML header
	public static String getXmlEncoding(String xmlString)
	{
		int startPos="<?xml version=".length();
		int endPos=xmlString.indexOf("?>");
		if ((!xmlString.startsWith("<?xml version="))||(endPos<0))
		{
			return detectEncoding(xmlString);
		}
		else
		{
			// A declaration without encoding means UTF-8; the word may still stand after it
			startPos=xmlString.indexOf("encoding");
			if (startPos<0 || startPos>endPos)
				return IANAJavaEncodingMap.getIANA2JavaMapping("UTF-8");
		
			// The value may stand in single quotes as well as in double ones
			String encodingString=xmlString.substring(startPos,endPos).replace('\'', '\"');
			startPos=encodingString.indexOf('\"');
			if (startPos<0)
				return IANAJavaEncodingMap.getIANA2JavaMapping("UTF-8");		
			encodingString=encodingString.substring(startPos+1);
			endPos=encodingString.indexOf('\"');
			if (endPos>0)
				encodingString=encodingString.substring(0,endPos);
			
			return IANAJavaEncodingMap.getIANA2JavaMapping(encodingString);
		}
	}
	
	public static String readXmlEncoding(String fileName)
	throws IOException
	{
		FileReader fr=null;
		BufferedReader br = null;
		String xmlEncoding = null;

		try
		{
			// One char per byte, as detectEncoding compares the byte order marks byte for byte
			br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "ISO-8859-1"));
			String firstLine=br.readLine();
			
			xmlEncoding=getXmlEncoding(firstLine);
		} finally
		{
			if (br != null)
				br.close();
			if (fr != null)
				fr.close();
		}
		return xmlEncoding;	
	}

	// Reads the first lineCount lines (at least one) of the file
	public static String fileToString(String fileName, int lineCount)
	throws IOException
	{
		StringBuffer res=new StringBuffer();
		String line;
		int readLines=0;
		FileReader fr=null;
		BufferedReader br = null;
		try
		{
			fr= new FileReader(fileName);
			br = new BufferedReader(fr);
			do
			{ 
				if ((line=br.readLine())== null)
					break;
				res.append(line);
				readLines++;
				res.append("\n");
			} while (readLines<lineCount);
			if (res.length()==0)
				return "";
			// don't return the last \n
            return res.substring(0,  res.length()-"\n".length());
		} finally
		{
			if (br != null)
				br.close();
			if (fr != null)
				fr.close();
		} 
	}
}
