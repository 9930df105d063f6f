package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.exception.CommonCoreException;

/**
 * The exception class thrown when a date/time string or value cannot be handled
 * @see XmlDateTime
 */
public class XmlDateTimeException extends CommonCoreException {


    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class shape stays
     * unchanged.
     */
    private static final long serialVersionUID = 3699162175653076193L;
    
    /** Default constructor */
    public XmlDateTimeException() {
    	super();
    }
        
    /** Constructor with a message */
    public XmlDateTimeException(String message) {
    	super(message);
    }
    
    /** Constructor with a message and a cause */
    public XmlDateTimeException(String message, Throwable cause) {
    	super(message, cause);
    }
    
    /** Constructor with a cause */
    public XmlDateTimeException(Throwable cause) {
    	super(cause);
    }

}
