package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.interfaces.XmlTagElementReadable;
import com.dalrolia.common.core.interfaces.XmlTagElementsWritable;
import com.dalrolia.common.core.interfaces.XmlTagNameable;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.xml.XmlDataBinderException;

import java.io.Serializable;
import java.util.Map;

public class NetworkAccess implements XmlTagElementReadable,XmlTagElementsWritable, XmlTagNameable,Serializable {
	private static final long serialVersionUID = -6171289938147937216L;
	protected final static String DEFAULT_TAG_NAME = "NetworkAccess";
	protected final static String XML_TAG_HOST = "host";
	protected final static String XML_TAG_IP = "ip";
	protected final static String XML_TAG_SERVICE = "service";

	protected final static String XML_TAG_PORT = "port";
	protected String mainTagName = null;
	protected String host = null;
	protected String ip = null;
	protected String service = null;
	protected int port = -1;

	/**
	 * Empty object
	 */
	public NetworkAccess() {
		this(DEFAULT_TAG_NAME);
	}
	
	/**
	 * Create network access element with default name tags: "NetworkAccess"
	 * 
	 * @param host the host name or ip address of the network access
	 * @param port a port number
	 */
	public NetworkAccess(String host, int port) {
		this(DEFAULT_TAG_NAME, host, port);
	}

	/**
	 * Create network access element with custom name tags
	 * 
	 * @param mainTagName the name of the network access tag in xml
	 * @param host the host name or ip address of the network access
	 * @param port a port number
	 */
	public NetworkAccess(String mainTagName, String host,
			int port) {
		this(mainTagName);
		this.host = host;
		this.port = port;
	}

	/**
	 * Create empty Network access element with custom tag name
	 * @param mainTagName
	 */
	public NetworkAccess(String mainTagName) {
		if (mainTagName == null) {
			throw new IllegalArgumentException(
					"mainTagName should not be null : "
							+ StringUtil.printString("mainTagName",
									mainTagName));
		}
		this.mainTagName = mainTagName;
	}

	public String getMainTagName() {
		return mainTagName;
	}

	/**
	 * Custom the name of XML tag used by a derived object 
	 * @param mainTagName new tag name
	 */
	public void setMainTagName(String mainTagName) {
		this.mainTagName = mainTagName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
		this.ip = null;
	}

	public String getIp() {
		return ip;
	}
	
	public void setIp(String ip) {
		this.ip = ip;
		this.host = null;
	}
	
	public int getPort() {
		return port;
	}

	/**
	 * Set integer port and reset the service name
	 * @param port new port number as a string
	 */
	public void setPort(String port) {
		setPort(Integer.parseInt(port));
	}

	public void setPort(int port) {
		this.port = port;
		this.service = null;
	}

	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
		this.port = -1;
	}

	public static String getDefaultTagName() {
		return DEFAULT_TAG_NAME;
	}

	@Override
	public Object readXmlTag(String parentTagName, String tagName, String text,
			Map<String, String> attributes) {
		if (tagName.equalsIgnoreCase(mainTagName)) {
			return this;
		} else if (tagName.equalsIgnoreCase(XML_TAG_HOST)) {
			host = text;
			ip = null;
			return this;
		} else if (tagName.equalsIgnoreCase(XML_TAG_IP)) {
			host = null;
			ip = text;
			return this;
		} else if (tagName.equalsIgnoreCase(XML_TAG_SERVICE)) {
			service = text;
			port = -1;
			return this;
		} else if (tagName.equalsIgnoreCase(XML_TAG_PORT)) {
			port = Integer.parseInt(text);
			service = null;
			return this;
		}
		return null;
	}

	@Override
	public boolean isXmlTagReadable(String parentTagName, String tagName) {
		return true;
	}

	@Override
	public void validateXmlTag(String parentTagName, String tagName,
			Object subObject) {
		// nothing to do
	}

	@Override
	public void unValidateXmlTag(String parentTagName, String tagName,
			Object subObject, Throwable e) throws XmlDataBinderException {
		// nothing to do
	}

	@Override
	public void writeXmlTagElements(String tagName, NamedObjectList namedObjectList) {
		if (host != null) {
			namedObjectList.add(XML_TAG_HOST, host);
		}
		else {
			namedObjectList.add(XML_TAG_IP, ip);			
		}
		if (port >= 0) {
			namedObjectList.add(XML_TAG_PORT, new Integer(port));
		} else {
			namedObjectList.add(XML_TAG_SERVICE, service);
		}
	}

	@Override
	public String writeXmlTagName(String tagName) {
		if (tagName == null) {
			return mainTagName;
		}
		return tagName;
	}
}
