package com.dalrolia.common.core.expression;

import java.util.Map;

/**
 * A parameter of a formula, read from a &lt;Parameter id="1" name="property"&gt; tag. Its
 * treatment comes from an optional &lt;Treatment&gt; child tag; without one the parameter keeps a
 * default treatment (entered by the user, no format).
 */
public class FormulaParameter
{

	private String id;
	private String name;
	private ParameterTreatment treatment = new ParameterTreatment();

	public void setXmlId(String id)
	{
		this.id = id;
	}

	public void setXmlName(String name)
	{
		this.name = name;
	}

	public ParameterTreatment readXmlTagTreatment(String text, Map<?, ?> attributes)
	{
		treatment = new ParameterTreatment();
		return treatment;
	}

	/**
	 * @return the parameter id, a decimal integer text
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @return the name the rules look the parameter value up by
	 */
	public String getName()
	{
		return name;
	}

	public ParameterTreatment getTreatment()
	{
		return treatment;
	}

}
