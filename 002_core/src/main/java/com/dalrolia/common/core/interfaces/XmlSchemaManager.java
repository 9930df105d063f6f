package com.dalrolia.common.core.interfaces;

import com.dalrolia.common.core.exception.CommonCoreException;
import com.dalrolia.common.core.xml.XmlSchemaInfo;

import java.util.Set;

/**
 * Interface describing a xml schemas manager.
 */
public interface XmlSchemaManager {

    /**
     * Gets the xml tag name for a given schema name.
     *
     * @param aSchemaName the schema name.
     *
     * @return the xml tag name.
     */
    public String getXmlTagNameForSchema(String aSchemaName);

    /**
     * Gets the schema name for a given xml tag name.
     *
     * @param aXmlTagName the xml tag name.
     *
     * @return the schema name.
     */
    public String getXmlSchemaName(String aXmlTagName);

    /**
     * Gets the schema location for a given schema name.
     *
     * @param aSchemaName the schema name.
     *
     * @return the schema location.
     */
    public String getXmlSchemaLocation(String aSchemaName);

    /**
     * Companion to getXmlSchemaLocation that returns the schema's resource location.
     */
    public String getResourceSchemaLocation(String aSchemaName);

    /**
     * Allows to retrieve xml schema information from the current xml schema name.
     *
     * @param aSchemaName the xml schema name.
     *
     * @return the xml schema information.
     */
    public XmlSchemaInfo getXmlSchemaInfo(String aSchemaName);

    /**
     * Gets all the registered xml schemas informations.
     *
     * @return all the registered xml schemas informations.
     */
    public XmlSchemaInfo[] getXmlSchemaInfo();

    /**
     * Formula lookup by name, kept alongside the schema lookups.
     */
    public String getFormula(String aFormulaName);

    /**
     * Unlike the other lookups, this one declares CommonCoreException.
     */
    public Set<String> getAllXmlFormula(String aFormulaName, String aSchemaName) throws CommonCoreException;
}
