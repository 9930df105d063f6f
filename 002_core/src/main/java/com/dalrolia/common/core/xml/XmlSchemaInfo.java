package com.dalrolia.common.core.xml;

public class XmlSchemaInfo
{
	/**
	 * Xml Schema name.
	 */
	protected String name;

	/**
	 * The location of the schema from an xml file.
	 * 
	 */
	protected String xmlLocation;

	/**
	 * The location of the schema into the project.
	 * 
	 */
	protected String resourceLocation;

	/**
	 * resourceClassLoader to load from classloader
	 */
	protected Class<?> resourceClassLoader;

	protected String stringResource;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            Xsd file's name.
	 * @param xmlLocation
	 *            Location from an xml document.
	 * @param resourceLocation
	 *            Location into the project.
	 */
	public XmlSchemaInfo(String name, String xmlLocation, String resourceLocation)
	{
		this.name = name;

		// Normalises the location to start with ".": "a.xsd" and "/a.xsd" both become "./a.xsd". A
		// null location throws NullPointerException.
		if (!xmlLocation.startsWith("."))
		{
			if (!xmlLocation.startsWith("/"))
				xmlLocation = "./" + xmlLocation;
			else
				xmlLocation = "." + xmlLocation;
		}
		this.xmlLocation = xmlLocation;

		// Makes the resource path absolute: "x/a.xsd" becomes "/x/a.xsd". Null throws
		// NullPointerException.
		if (!resourceLocation.startsWith("/"))
			resourceLocation = "/" + resourceLocation;

		this.resourceLocation = resourceLocation;
		resourceClassLoader = null;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	public String getResourceLocation()
	{
		return resourceLocation;
	}

	public String getXmlLocation()
	{
		return xmlLocation;
	}

	/**
	 * @return the resourceClassLoader
	 */
	public Class<?> getResourceClassLoader()
	{

		return resourceClassLoader;
	}

	/**
	 * @param resourceClassLoader
	 *            the resourceClassLoader to set
	 */
	public void setResourceClassLoader(Class<?> resourceClassLoader)
	{
		// The class loader and stringResource are mutually exclusive. Setting one to non-null
		// clears the other; setting null leaves the other as it was.
		this.resourceClassLoader = resourceClassLoader;
		if (resourceClassLoader != null)
		{
			stringResource = null;
		}
	}

	/**
	 * @return the stringResource
	 */
	public String getStringResource()
	{
		return stringResource;
	}

	/**
	 * @param stringResource
	 *            the stringResource to set
	 */
	public void setStringResource(String stringResource)
	{
		this.stringResource = stringResource;
		if (stringResource != null)
		{
			resourceClassLoader = null;
		}
	}

}
