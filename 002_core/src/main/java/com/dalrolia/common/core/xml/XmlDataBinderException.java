/*
 * Checked exception for the XML binding code that carries a map of named parameters, which are
 * appended to its message. A static helper records context parameters on an exception, logs it and
 * rethrows it. The unchecked sibling has the same parameter handling, so catchError treats both
 * through the ExceptionParameters interface.
 */
package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.exception.CommonCoreException;
import com.dalrolia.common.core.exception.ExceptionParameterUtil;
import com.dalrolia.common.core.exception.ExceptionParameters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * CommonCoreException specialized to the xmlUtil
 * It deliver several capabilities.
 */
public class XmlDataBinderException extends CommonCoreException implements ExceptionParameters {

	private static final long serialVersionUID = 146019841845134990L;
	/**
	 * getParameters returns this same map, and addParameter replaces any value already stored
	 * under a key.
	 */
	private Map parameters = new HashMap();

	/**
	 * Constructor.
	 */
    public XmlDataBinderException() { 
        super(); 
     }

	/**
	 * Constructor.
	 */
    public XmlDataBinderException(String message) { 
        super(message); 
     }


	/**
	 * Constructor.
	 */
    public XmlDataBinderException(String message, Throwable cause) { 
        super(message, cause); 
     }

	/**
	 * Constructor.
	 */
    public XmlDataBinderException(Throwable cause) { 
        super(cause); 
     }

	/**
	 * catchError.
	 */
	
    public static void catchError(String msg, Throwable e, Map parameters, Log log) throws XmlDataBinderException {    	
    	
    	// Either sibling exception is reused, so its parameters accumulate. Any other throwable,
    	// including null, is wrapped in a new unchecked exception. A checked exception therefore
    	// leaves this method only when e already was one.
    	ExceptionParameters ex = null;
    	if (e instanceof XmlDataBinderException || e instanceof XmlDataBinderUncheckedException)
    	   ex = (ExceptionParameters)e;
    	else
    	   ex = new XmlDataBinderUncheckedException(e);


       // parameters must be non-null. Null keys are skipped and null values are stored as the text
       // <null>, so the map {a=null} adds a=<null>.
       Iterator iterator = parameters.keySet().iterator();
        Object o;
        Object v;
        while (iterator.hasNext()) {
           o = iterator.next();
           if (o == null)
           {
           	continue;
           }
           v = parameters.get(o);
           if (v == null)
           	ex.addParameter(o.toString(), "<null>");
           else
           	ex.addParameter(o.toString(), v.toString());
        }

    	if (log != null)
    	{
    		// The log line shows only the passed-in map, not parameters already held by a reused
    		// exception.
    		if (msg == null) 
                 log.error(parameters.toString(), e);
    		else
    			log.error(msg + parameters.toString(), e);
    	}

    	// The method never returns normally and always ends with one of these two throws.
    	if (ex instanceof XmlDataBinderUncheckedException)
    		throw (XmlDataBinderUncheckedException)ex;

    	throw (XmlDataBinderException)ex;
	    
    }



  	/* (non-Javadoc)
	 * @see com.dalrolia.common.core.exception.ExceptionParameters#addParameter(java.lang.String, java.lang.Object)
	 */
	public void addParameter(String key, Object value) {
		parameters.put(key, value);
	}

	/* (non-Javadoc)
	 * @see com.dalrolia.common.core.exception.ExceptionParameters#getParameters()
	 */
	public Map getParameters() {
		return parameters;
	}

	/* (non-Javadoc)
	 * @see com.dalrolia.common.core.exception.ExceptionParameters#getParameter(java.lang.String)
	 */
	public Object getParameter(String key) {
		return ExceptionParameterUtil.getParamValue(parameters, key);
	}

	public String getMessage() {
		return ExceptionParameterUtil.printMessage("Error", super.getMessage(), parameters);
	}

}
