/*
 * Builds uniform exception message text from a map of named context parameters. printMessage
 * writes a header with the error type and optional reason. It then writes the well-known keys held
 * as constants, in a fixed order, each through printParam so absent ones are skipped. Finally it
 * writes every other key in the map's own iteration order.
 */
package com.dalrolia.common.core.exception;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ExceptionParameterUtil {
	/**
	 * Key strings for the context values printMessage knows; these are printed first and in a
	 * fixed order, and are left out of the trailing list of other parameters.
	 */
	public final static String PARAM_KEY_ACTION="Failure:";
	public final static String PARAM_KEY_PACKAGE="Package";
	public final static String PARAM_KEY_OBJECT_TYPE="ObjectType";
	public final static String PARAM_KEY_OBJECT_NAME="ObjectName";
	public final static String PARAM_KEY_OBJECT_ID="Object Id";
	public final static String PARAM_KEY_FILE_NAME="FileName";
	public final static String PARAM_KEY_SUB_OBJECT="SubObject";
	public final static String PARAM_KEY_SUB_TYPE="SubType";
	public final static String PARAM_KEY_TAG_NAME="TagName";
	public final static String PARAM_KEY_PARENT_TAG_NAME="ParentTagName";
	public final static String PARAM_KEY_METHOD_NAME="Method";
	public final static String PARAM_EXCEPTION_SOURCE_MESSAGE="Exception source message";
	public final static String PARAM_EXCEPTION_SOURCE_TYPE="Exception source type";
	
	
	
	public static final String PARAM_VALUE_UNKNOWN="Unknown";
	
	/**
	 * Returns the value under key, or the text Unknown when the key is absent or maps to null.
	 */
	public static Object getParamValue(Map params,String key)
	{
		Object object=params.get(key);
		if(object==null){
			return PARAM_VALUE_UNKNOWN;
		}
		return params.get(key);
	}
	
	/**
	 * Returns one line such as "Package = 'core'" plus a newline for a present value, or an empty
	 * string when the value is null, so missing keys leave no trace.
	 */
	public static String printParam(String paramName,Map params)
	{
		Object pValue=params.get(paramName);
		if(pValue==null){
			return "";
		} else {
			return paramName+" = '"+pValue.toString()+"'\n";
		}
	}
	
	// Permet d'homogéniser le format des messages d'exception
	public static String printMessage(String errorType, String message,Map params)
	{
		Set internalParams=new HashSet();
		internalParams.add(PARAM_KEY_ACTION);
		internalParams.add(PARAM_KEY_PACKAGE);
		internalParams.add(PARAM_KEY_FILE_NAME);
		internalParams.add(PARAM_KEY_OBJECT_TYPE);
		internalParams.add(PARAM_KEY_OBJECT_NAME);
		internalParams.add(PARAM_KEY_OBJECT_ID);
		internalParams.add(PARAM_KEY_TAG_NAME);
		internalParams.add(PARAM_KEY_PARENT_TAG_NAME);
		internalParams.add(PARAM_KEY_METHOD_NAME);
		internalParams.add(PARAM_KEY_SUB_OBJECT);
		internalParams.add(PARAM_KEY_SUB_TYPE);
		internalParams.add(PARAM_EXCEPTION_SOURCE_MESSAGE);
		internalParams.add(PARAM_EXCEPTION_SOURCE_TYPE);
		
		
		// Example: errorType Error, message x and params {Package=a, Foo=b} yield "Error during :
		// << reason = x>>", then "Package = 'a'" and "Foo = 'b'", each on its own line.
		String msg=errorType+" during : ";
		msg+=printParam("Failure:",params);
		if(message!=null){
			msg+="<< reason = "+message+">>\n";
		}
		msg+=printParam(PARAM_KEY_PACKAGE,params);
		msg+=printParam(PARAM_KEY_FILE_NAME,params);
		msg+=printParam(PARAM_KEY_OBJECT_TYPE,params);
		msg+=printParam(PARAM_KEY_OBJECT_NAME,params);
		msg+=printParam(PARAM_KEY_OBJECT_ID,params);
		msg+=printParam(PARAM_KEY_TAG_NAME,params);
		msg+=printParam(PARAM_KEY_PARENT_TAG_NAME,params);
		msg+=printParam(PARAM_KEY_METHOD_NAME,params);
		msg+=printParam(PARAM_KEY_SUB_OBJECT,params);
		msg+=printParam(PARAM_KEY_SUB_TYPE,params);
		msg+=printParam(PARAM_EXCEPTION_SOURCE_MESSAGE,params);
		msg+=printParam(PARAM_EXCEPTION_SOURCE_TYPE,params);
		
		
		
		// rajoute les paramètres externes
		Iterator iter=params.keySet().iterator();
		while(iter.hasNext()){
			// Every key must be a String, since each one is cast here.
			String pName=(String)iter.next();
			if(!internalParams.contains(pName)){
				Object pValue=getParamValue(params,pName);
				msg+= pName+" = '"+pValue+"'\n";
			}
		}
			
		return msg;
	}
	
	
}
