package com.dalrolia.common.core.security;

import java.io.Serializable;
import java.rmi.server.RMIServerSocketFactory;

/**
 * This class builds a new RMIServerSocketFactory for RMI Security.
 *  
 */
public class CommonSecurityRmiServerSocketFactory extends CommonSecurityServerSocketFactory implements RMIServerSocketFactory, Serializable {
	/**
	 * This constructor takes the host name and the security parameters.
	 * 
	 * @param host
	 *            server host name
	 * @param securityParameters
	 *            security parameters
	 * @throws SecurityException
	 */
	public CommonSecurityRmiServerSocketFactory(String host, SecurityParameters securityParameters) throws SecurityException {
		// All socket creation comes from CommonSecurityServerSocketFactory; this class only adds
		// the RMIServerSocketFactory interface RMI needs.
		super(host, securityParameters);		
	}
}
