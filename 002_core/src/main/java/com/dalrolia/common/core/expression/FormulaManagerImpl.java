/*
 * Loads formula definitions from XML and keeps them in two id-keyed registries, one for test
 * formulas and one for evaluation formulas. getInstance fixes the supported type names and asks
 * the schema manager for every FormulaEval and then every FormulaTest definition. It feeds each
 * one through XmlUtil.xmlStringToObjects with this manager as the root object. The
 * readXmlTagFormula methods create formula objects carrying the supported types. The matching
 * validate methods build each statement object through the one shared ClassGenerator, check it,
 * and only then register the formula.
 */
package com.dalrolia.common.core.expression;

import com.dalrolia.common.core.bytecode.ClassGenerator;
import com.dalrolia.common.core.exception.CommonCoreException;
import com.dalrolia.common.core.expression.interfaces.FormulaManager;
import com.dalrolia.common.core.interfaces.XmlSchemaManager;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.util.xml.XmlUtil;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormulaManagerImpl implements FormulaManager
{
	private static final Log log = LogFactory.getLog(FormulaManagerImpl.class);

	private Map<String, TestFormula> testFormulae = null;
	private Map<String, EvalFormula> evalFormulae = null;

	private Map testObjects = null;
	private Map evalObjects = null;

	/**
	 * One generator serves every formula; FormulaImpl resets it before each compile or load.
	 */
	private ClassGenerator cGen = null;

	private Set supportedTesterTypes;
	private Set supportedEvaluatorTypes;

	public FormulaManagerImpl()
	{
		clear();
		supportedTesterTypes = null;
		supportedEvaluatorTypes = null;
	}

	public FormulaManagerImpl(Set testerTypes, Set evaluatorTypes)
	{
		clear();
		setSupportedTypes(testerTypes, evaluatorTypes);
	}

	/**
	 * Discards all registered formulas and replaces the class generator with a fresh one.
	 */
	public void clear()
	{
		testFormulae = new HashMap<String, TestFormula>();
		evalFormulae = new HashMap<String, EvalFormula>();

		testObjects = new HashMap();
		evalObjects = new HashMap();

		cGen = new ClassGenerator();
		cGen.cleanPath();
	}

	public Set<String> getTestFormulaIds()
	{
		// Returns the map's live key view, not a copy, so removing an id here also removes the
		// formula.
		return testFormulae.keySet();
	}

	public Set<String> getEvalFormulaIds()
	{
		return evalFormulae.keySet();
	}

	public static FormulaManager getInstance() throws CommonCoreException
	{
		return getInstance(null);
	}

	/**
	 * Création de toutes les formules chargées à partir du XmlSchemaManager.
	 *
	 */
	public static FormulaManager getInstance(Map options) throws CommonCoreException
	{
		// Test formulas accept four type names and evaluation formulas four, including TESTER, so
		// an evaluation formula may declare the tester type.
		Set<String> testTypes = new HashSet<String>();
		Set<String> evalTypes = new HashSet<String>();

		testTypes.add(FormulaImpl.TESTER);
		testTypes.add(FormulaImpl.TRUE_TESTER);
		testTypes.add(FormulaImpl.ALERT_TESTER);

		testTypes.add("RENDER_TESTABLE");

		evalTypes.add(FormulaImpl.TESTER);

		evalTypes.add(FormulaImpl.EVALUATOR);
		evalTypes.add(FormulaImpl.ALERT_EVALUATOR);

		evalTypes.add("RENDER_EVALUABLE");

		FormulaManagerImpl formulaManager = new FormulaManagerImpl();

		formulaManager.setSupportedTypes(testTypes, evalTypes);

		// Only French definitions are loaded; lang is also named in the failure message.
		String lang = "fr"; // français par défaut


		try
		{
			
			XmlSchemaManager schemaManager =  XmlUtil.getSchemaManager(options);
						
			// charger les formules de calcul
			Set<String> formulae = schemaManager.getAllXmlFormula("FormulaEval", lang);
			Iterator<String> iter = formulae.iterator();

			while (iter.hasNext())
			{
				String formula = iter.next().toString();
				log.debug("Load formula " + formula);
				String xmlFormula = schemaManager.getFormula(formula);
				XmlUtil.xmlStringToObjects("Expression", xmlFormula, formulaManager, options);
			}
			
			// charger les formules de test
			formulae = schemaManager.getAllXmlFormula("FormulaTest", lang);
			iter = formulae.iterator();

			while (iter.hasNext())
			{
				String formula = iter.next().toString();
				log.debug("Load formula " + formula);
				String xmlFormula = schemaManager.getFormula(formula);
				XmlUtil.xmlStringToObjects("Expression", xmlFormula, formulaManager, options);
			}
			
			return formulaManager;
		}
		catch (Exception e)
		{
			// Any failure while loading any formula is wrapped, and the partly filled manager is
			// not returned.
			throw new CommonCoreException("Cannot load all formula" + StringUtil.printString("lang", lang), e);
		}

	}

	public void setSupportedTypes(Set testerTypes, Set evaluatorTypes)
	{
		// A null set becomes an empty one; passed to EvalFormula, an empty set rejects every type.
		if (testerTypes == null)
			supportedTesterTypes = new HashSet<String>();
		else
			supportedTesterTypes = testerTypes;

		if (evaluatorTypes == null)
			supportedEvaluatorTypes = new HashSet<String>();
		else
			supportedEvaluatorTypes = evaluatorTypes;
	}

	/*
	 * Obtenir le type de la formule à l'aide de son id
	 */
	@Override
	public String getTypeFormula(String idFormula)
	{
		// Evaluation formulas are checked first, so an id present in both registries reports
		// EVALUATOR; the result is one of two fixed names, not the formula's own type.
		if(evalFormulae.get(idFormula) != null)
		{
			return FormulaImpl.EVALUATOR;
		}
		else if(testFormulae.get(idFormula) != null)
		{
			return FormulaImpl.TESTER;
		}
		else
		{
			return null;
		}
	}

	@Override
	public EvalFormula getEvalFormula(String idFormula)
	{
		return evalFormulae.get(idFormula);
	}

	@Override
	public TestFormula getTestFormula(String idFormula)
	{
		return testFormulae.get(idFormula);
	}

	/**
	 * Gère les xxxXmlTagYyz des Expressions.
	 */
	public Object readXmlTagExpression(String text, Map attributes)
	{
		return this;
	}

	public TestFormula readXmlTagFormulaTest(String text, Map attributes)
	{
		return new TestFormula(supportedTesterTypes);
	}

	public void validateXmlTagFormulaTest(TestFormula t) throws MalformedURLException, CommonCoreException,
			ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		String id = t.getId();
		// The statement object is built and checked before the put, so a formula that fails is
		// never registered; a repeated id replaces the earlier formula.
		addFormula(t, id, t.getType());
		testFormulae.put(id, t);
		log.warn("SuccessFull Load of: " + t.getId() + " " + StringUtil.printString("shortName", t.getShortName()));
	}

	// -------------------------------

	public EvalFormula readXmlTagFormulaEval(String text, Map attributes)
	{
		return new EvalFormula(supportedEvaluatorTypes);
	}

	public void validateXmlTagFormulaEval(EvalFormula e) throws MalformedURLException, CommonCoreException,
			ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		String id = e.getId();
		// Same order as for test formulas: the formula is registered only after addFormula
		// succeeds.
		addFormula(e, id, e.getType());
		evalFormulae.put(id, e);
		log.warn("SuccessFull Load of: " + e.getId() + " " + StringUtil.printString("shortName", e.getShortName()));
	}

	public void addFormula(FormulaImpl f, String id, String type) throws MalformedURLException, CommonCoreException,
			ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		Object formulaObject = f.getStatmentObjectInstance(cGen);

		// getStatmentObjectInstance returns null for an unknown statement type, which is reported
		// here as a load failure.
		if (formulaObject == null)
		{
			throw new CommonCoreException("Cannot load class generated with javaSourceStatment in " + id + ".");
		}

		// Delegates the type check, and for EvalFormula also the Evaluator class check and the
		// storing of the object.
		f.setFormulaObject(formulaObject, type);

	}

	public String toDebugString()
	{
		return toString();
	}
}
