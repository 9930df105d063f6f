/*
 * Holds one formula read from XML: names, integer-keyed parameters, id, type and how its statement
 * is given. The readXmlTag methods for statement children set statmentType, which defaults to
 * do-nothing, and the last one read wins. getStatmentObjectInstance turns that choice into an
 * object, compiling source or loading a class through the given ClassGenerator. setFormulaObject
 * checks the formula's type against the supported type set before subclasses keep the object.
 */
package com.dalrolia.common.core.expression;

import com.dalrolia.common.core.bytecode.ClassGenerator;
import com.dalrolia.common.core.exception.CommonCoreException;
import com.dalrolia.common.core.expression.basics.NothingRule;
import com.dalrolia.common.core.expression.basics.TrueRule;
import com.dalrolia.common.core.util.StringUtil;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implémente une formule.
 * 
 */
public class FormulaImpl
{

	public static final String EVALUATOR = "EVALUABLE";
	public static final String TESTER = "TESTABLE";
	public static final String TRUE_TESTER = "TRUE_TESTABLE";
	public static final String ALERT_TESTER = "ALERT_TESTABLE";
	public static final String ALERT_EVALUATOR = "ALERT_EVALUABLE";

	public static final String STATMENT_SOURCE = "STATMENT_SOURCE";
	public static final String STATMENT_CLASS = "STATMENT_CLASS";

	public static final String STATMENT_DO_NOTHING = "STATMENT_DO_NOTHING";
	public static final String STATMENT_ALLWAYS_TRUE = "STATMENT_ALLWAYS_TRUE";

	protected String shortName;
	protected String longName;
	protected Map<Integer, FormulaParameter> parameters; // indexée par l'id du paramètre
	protected String id;
	protected String type;

	protected String statmentJavaSource;
	protected String statmentClassName;

	protected String statmentDoNothing;
	protected String statmentAllwaysTrue;

	/**
	 * Starts as do-nothing, so a formula with no statement child yields a NothingRule.
	 */
	protected String statmentType = STATMENT_DO_NOTHING;

	/**
	 * Type names accepted by setFormulaObject, which tests them with contains, so this must be set
	 * before that call.
	 */
	private Set<?> supportedTypes;

	public FormulaImpl()
	{
		clear();
		setSupportedTypes(null);
	}

	public FormulaImpl(Set<?> supportedTypes)
	{
		clear();
		setSupportedTypes(supportedTypes);
	}

	public void setSupportedTypes(Set<?> supportedTypes)
	{
		this.supportedTypes = supportedTypes;
	}

	/**
	 * Resets names, parameters, id, type and statement text, but leaves statmentType and
	 * supportedTypes unchanged.
	 */
	public void clear()
	{
		shortName = null;
		longName = null;
		parameters = new HashMap<Integer, FormulaParameter>();
		id = null;
		type = null;
		statmentJavaSource = null;
		statmentClassName = null;
	}

	public void setXmlShortName(String shortName)
	{
		this.shortName = shortName;
	}

	public void setXmlLongName(String longName)
	{
		this.longName = longName;
	}

	public void setXmlId(String id)
	{
		this.id = id;
	}

	public void setXmlType(String type)
	{
		this.type = type;
	}

	public Object readXmlTagParameter(String text, Map<?, ?> attributes)
	{
		return new FormulaParameter();
	}

	public void validateXmlTagParameter(FormulaParameter parameter)
	{
		String pId = parameter.getId();
		// The id must be a decimal integer string, or the Integer constructor throws
		// NumberFormatException; a repeated id replaces the earlier parameter.
		parameters.put(new Integer(pId), parameter);
	}

	public Object readXmlTagStatment(String text, Map<?, ?> attributes)
	{
		// Creates no separate object for the statement tag; this formula is returned and keeps the
		// statement state.
		return this;
	}

	public Object readXmlTagJavaSource(String javaSource, Map<?, ?> attributes)
	{
		// Recording source switches the statement to compiled-source mode; the class name field is
		// left as it was.
		statmentJavaSource = javaSource;
		statmentType = STATMENT_SOURCE;
		return null;
	}

	public Object readXmlTagJavaClass(String className, Map<?, ?> attributes)
	{
		statmentClassName = className;
		statmentType = STATMENT_CLASS;
		return null;
	}

	public Object readXmlTagAllwaysTrue(String text, Map<?, ?> attributes)
	{
		statmentType = STATMENT_ALLWAYS_TRUE;
		return null;
	}

	public Object readXmlTagDoNothing(String text, Map<?, ?> attributes)
	{
		statmentType = STATMENT_DO_NOTHING;
		return null;
	}
	
	public void unValidateXmlTagStatment(FormulaImpl f, Exception ex)
	{
		// Rethrows the failure unchecked, so it propagates out of this handler without a checked
		// declaration.
		throw new RuntimeException(ex);
	}

	// ---------------------------
	// getters
	// -----------------------------
	public String getLongName()
	{
		return longName;
	}

	public Map<Integer, FormulaParameter> getParameters()
	{
		return parameters;
	}

	public String getShortName()
	{
		return shortName;
	}

	public String getStatmentClassName()
	{
		return statmentClassName;
	}

	public String getStatmentJavaSource()
	{
		return statmentJavaSource;
	}

	public String getStatmentType()
	{
		return statmentType;
	}

	public String getType()
	{
		return type;
	}

	public String getId()
	{
		return id;
	}

	public FormulaParameter getParameter(Object id)
	{
		// Integer ids are used as keys directly; anything else is parsed from its toString, e.g.
		// "3" looks up key 3.
		if (id instanceof Integer)
		{
			return parameters.get(id);
		}
		else
			return parameters.get(new Integer(id.toString()));
	}

	/**
	 * Vérifie que le type de l'objet de formule (Evaluator ou Testable) est supporté.
	 * 
	 * @throws CommonCoreException
	 *             si le type n'est pas supporté
	 */
	public void setFormulaObject(Object o, String type) throws CommonCoreException
	{
		// Example: with supported types {EVALUABLE}, type TESTABLE is rejected with a message
		// naming the formula id.
		if (!supportedTypes.contains(type))
		{
			throw new CommonCoreException("Bad Formula Object Class type for formula : '" + getId() + " "
					+ StringUtil.printString("Type", type) + " "
					+ StringUtil.printString("supportedType", supportedTypes));
		}
	}

	// -------------------------------
	// UTILITY
	// ------------------------
	public Object getStatmentObjectInstance(ClassGenerator cGen) throws MalformedURLException, CommonCoreException,
			ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// This local shadows the field and reads the same value through the getter.
		String statmentType = getStatmentType();

		if (statmentType.equals(STATMENT_ALLWAYS_TRUE))
		{
			return new TrueRule();
		}
		else if (statmentType.equals(STATMENT_DO_NOTHING))
		{
			return new NothingRule();
		}
		else if (statmentType.equals(STATMENT_SOURCE))
		{
			// The generator is reset before each compile or load, since one generator can be
			// shared by many formulas.
			cGen.clear();
			boolean result = cGen.compileJavaSource(getStatmentJavaSource());

			// A failed compile is reported with the formula id rather than returning null.
			if (!result)
			{
				throw new CommonCoreException("Bad javaSourceStatment in " + id + ", impossible to compile it.");
			}

			return cGen.loadClass();
		}
		else if (statmentType.equals(STATMENT_CLASS))
		{
			cGen.clear();
			String className = getStatmentClassName();

			return cGen.loadClass(null, className);
		}
		// Any other statmentType yields null.
		return null;
	}

	public String toDebugString()
	{
		return toString();
	}

}
