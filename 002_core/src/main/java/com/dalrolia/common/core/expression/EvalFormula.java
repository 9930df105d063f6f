/*
 * Formula whose statement object must act as an Evaluator; once setFormulaObject has checked and
 * stored that object, evaluate forwards every call to it. Supported type names default to
 * EVALUATOR only, and class types read from the XML are collected for isSuportedClasses lookups.
 */
package com.dalrolia.common.core.expression;

import com.dalrolia.common.core.exception.CommonCoreException;
import com.dalrolia.common.core.expression.instance.FormulaParamValue;
import com.dalrolia.common.core.expression.interfaces.Evaluator;
import com.dalrolia.common.core.util.StringUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Représente les formules comprises dans des balises Xml de type FormulaEval dans les fichiers Xml de formules
 */
public class EvalFormula extends FormulaImpl implements Evaluator
{

	private Evaluator evaluator;
	private Set<String> suportedClasses;

	public EvalFormula()
	{
		this(null);
	}

	public EvalFormula(Set<String> supportedTypes)
	{
		Set<String> evaluatorTypes = supportedTypes;
		// Only null gets the default; an empty set stays empty, so setFormulaObject then rejects
		// every type.
		if (evaluatorTypes == null)
		{
			// type reconnu par défaut
			evaluatorTypes = new HashSet<String>();
			evaluatorTypes.add(FormulaImpl.EVALUATOR);
			
		}

		super.setSupportedTypes(evaluatorTypes);
		evaluator = null;
		suportedClasses = new HashSet<String>();
	}

	public Object readXmlTagSuportedClass(String classType, Map<?, ?> attributes)
	{
		// Records the class type name; returns null because no child object is built.
		suportedClasses.add(classType);
		return null;
	}

	public boolean isSuportedClasses(String classType)
	{
		return suportedClasses.contains(classType);
	}

	@Override
	public void setFormulaObject(Object formulaObject, String type) throws CommonCoreException
	{

		// The inherited type check runs first, so an unsupported type fails before the class
		// check.
		super.setFormulaObject(formulaObject, type);

		if (!Evaluator.class.isAssignableFrom(formulaObject.getClass()))
		{
			throw new CommonCoreException("Bad Evaluator Class for formula : '" + super.getId() + " "
					+ StringUtil.printString("Type", type) + " "
					+ StringUtil.printString("formulaObject", formulaObject.getClass().getName()));
		}

		evaluator = (Evaluator) formulaObject;
	}

	@Override
	public Object evaluate(String formulaId, Map<String, FormulaParamValue> paramValues, Object initialValue, Log log)
			throws Exception
	{
		// Guards calls made before a successful setFormulaObject.
		if (evaluator == null)
		{
			throw new CommonCoreException("Null Evaluator for " + formulaId + ".");
		}

		return evaluator.evaluate(formulaId, paramValues, initialValue, log);
	}

}
