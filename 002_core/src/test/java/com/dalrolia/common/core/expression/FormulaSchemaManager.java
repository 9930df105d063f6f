/*
 * Serves formula documents to a formula manager from memory. add wraps each statement into a full
 * Expression document keyed by id, and options hands this instance over under
 * XmlUtil.SCHEMA_MANAGER_KEY. A reader can then ask getAllXmlFormula for the ids of one kind and
 * getFormula for each document. Both maps keep insertion order, so ids come back in the order
 * added, and re-adding an id replaces its document and kind. Every per-schema lookup answers null;
 * only getXmlSchemaInfo() without arguments returns the schema, as a string resource.
 */
package com.dalrolia.common.core.expression;

import com.dalrolia.common.core.interfaces.XmlSchemaManager;
import com.dalrolia.common.core.util.file.FileUtilities;
import com.dalrolia.common.core.util.xml.XmlUtil;
import com.dalrolia.common.core.xml.XmlSchemaInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * The caller's part for the tests: a schema manager holding formula documents by kind
 * ("FormulaEval" or "FormulaTest") and name, and one open schema, Expression.xsd, given as text.
 */
public class FormulaSchemaManager implements XmlSchemaManager
{
	/**
	 * The Expression root accepts any children with processContents skip, so only the root element
	 * itself is checked.
	 */
	static final String SCHEMA = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xs:element name=\"Expression\"><xs:complexType><xs:sequence>"
			+ "<xs:any processContents=\"skip\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"
			+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";

	/**
	 * The opening tag points at Expression.xsd, the same name getXmlSchemaInfo registers.
	 */
	static final String EXPRESSION = "<Expression xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			+ "xsi:noNamespaceSchemaLocation=\"Expression.xsd\">";

	/**
	 * Maps each id to its complete document.
	 */
	private final Map<String, String> formulae = new LinkedHashMap<String, String>();
	/**
	 * Maps each id to its kind, so getAllXmlFormula can filter without parsing XML.
	 */
	private final Map<String, String> kinds = new LinkedHashMap<String, String>();

	/**
	 * Adds a formula document of the given kind ("FormulaEval" or "FormulaTest").
	 */
	public FormulaSchemaManager add(String kind, String id, String type, String parameters, String statment)
	{
		// For example, add("FormulaTest", "true", "TRUE_TESTABLE", "", "<AllwaysTrue/>") yields
		// EXPRESSION plus <FormulaTest Id="true" ShortName="strue"
		// Type="TRUE_TESTABLE"><Statment><AllwaysTrue/></Statment></FormulaTest></Expression>. Id
		// and type go in as raw text, so they must be valid attribute content.
		formulae.put(id, EXPRESSION + "<" + kind + " Id=\"" + id + "\" ShortName=\"s" + id + "\" Type=\"" + type
				+ "\">" + parameters + "<Statment>" + statment + "</Statment></" + kind + "></Expression>");
		kinds.put(id, kind);
		return this;
	}

	/**
	 * Removes the class directory every formula manager's ClassGenerator makes under user.dir.
	 */
	public static void removeGeneratedClasses() throws IOException
	{
		FileUtils.deleteDirectory(new File(FileUtilities.USERDIR, "generatedClasses"));
	}

	/** The binder options that hand this manager over. */
	public Map<String, Object> options()
	{
		Map<String, Object> options = new HashMap<String, Object>();
		options.put(XmlUtil.SCHEMA_MANAGER_KEY, this);
		return options;
	}

	public String getFormula(String aFormulaName)
	{
		return formulae.get(aFormulaName);
	}

	/**
	 * aSchemaName plays no part; only the kind selects ids.
	 */
	public Set<String> getAllXmlFormula(String aFormulaName, String aSchemaName)
	{
		Set<String> names = new LinkedHashSet<String>();
		for (Map.Entry<String, String> e : kinds.entrySet())
		{
			if (e.getValue().equals(aFormulaName))
				names.add(e.getKey());
		}
		return names;
	}

	public String getXmlTagNameForSchema(String aSchemaName)
	{
		return null;
	}

	public String getXmlSchemaName(String aXmlTagName)
	{
		return null;
	}

	public String getXmlSchemaLocation(String aSchemaName)
	{
		return null;
	}

	public String getResourceSchemaLocation(String aSchemaName)
	{
		return null;
	}

	public XmlSchemaInfo getXmlSchemaInfo(String aSchemaName)
	{
		return null;
	}

	public XmlSchemaInfo[] getXmlSchemaInfo()
	{
		XmlSchemaInfo info = new XmlSchemaInfo("Expression.xsd", "Expression.xsd", "schemas");
		// Giving the schema as a string resource means no schema file has to exist.
		info.setStringResource(SCHEMA);
		return new XmlSchemaInfo[] { info };
	}
}
