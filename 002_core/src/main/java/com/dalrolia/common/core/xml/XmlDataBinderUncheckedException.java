/*
 * Unchecked counterpart of XmlDataBinderException, holding the same kind of named parameter map so
 * callers can attach context without declaring a checked exception. catchError wraps foreign
 * throwables in this type.
 */
package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.exception.CommonCoreUncheckedException;
import com.dalrolia.common.core.exception.ExceptionParameterUtil;
import com.dalrolia.common.core.exception.ExceptionParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * CommonCoreUncheckedException specialized to the xmlUtil
 * It deliver several capabilities.
 */
public class XmlDataBinderUncheckedException extends CommonCoreUncheckedException  implements ExceptionParameters {

	private static final long serialVersionUID = 146019841845134990L;
	/**
	 * getParameters returns this map directly, so callers that change it also change what
	 * getMessage prints.
	 */
	private Map parameters = new HashMap();
	/**
	 * Constructor.
	 */
    public XmlDataBinderUncheckedException() { 
        super(); 
     }

	/**
	 * Constructor.
	 */
    public XmlDataBinderUncheckedException(String message) { 
        super(message); 
     }


	/**
	 * Constructor.
	 */
    public XmlDataBinderUncheckedException(String message, Throwable cause) { 
        super(message, cause); 
     }

	/**
	 * Constructor.
	 */
    public XmlDataBinderUncheckedException(Throwable cause) { 
        super(cause); 
     }
	


  	/* (non-Javadoc)
	 * @see com.dalrolia.common.core.exception.ExceptionParameters#addParameter(java.lang.String, java.lang.Object)
	 */
	public void addParameter(String key, Object value) {
		// A repeated key replaces the earlier value, as in any HashMap.
		parameters.put(key, value);
	}

	/* (non-Javadoc)
	 * @see com.dalrolia.common.core.exception.ExceptionParameters#getParameter(java.lang.String)
	 */
	public Object getParameter(String key) {
		return ExceptionParameterUtil.getParamValue(parameters, key);
	}

	/* (non-Javadoc)
	 * @see com.dalrolia.common.core.exception.ExceptionParameters#getParameters()
	 */
	public Map getParameters() {
		return parameters;
	}

	/**
	 * Combines the superclass message with the parameters through ExceptionParameterUtil, under
	 * the label Error.
	 */
	public String getMessage() {
		return ExceptionParameterUtil.printMessage("Error", super.getMessage(), parameters);
	}

}
