/*
 * Formula wrapper that hands test calls to a Tester object. The default constructor registers the
 * TESTABLE and TRUE_TESTABLE types with the superclass, while the other passes the caller's type
 * set through. setFormulaObject must run first: it accepts only objects implementing Tester and
 * stores them, and test throws when none has been stored.
 */
package com.dalrolia.common.core.expression;

import com.dalrolia.common.core.exception.CommonCoreException;
import com.dalrolia.common.core.expression.instance.FormulaParamValue;
import com.dalrolia.common.core.expression.interfaces.Tester;
import com.dalrolia.common.core.util.StringUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class TestFormula extends FormulaImpl implements Tester
{
	/**
	 * Stays null until setFormulaObject accepts a Tester; test depends on it.
	 */
	Tester tester = null; 

	public TestFormula()
	{
		super();
		Set<String> testerTypes = new HashSet<String>();
		testerTypes.add("TESTABLE");
		testerTypes.add("TRUE_TESTABLE");
		super.setSupportedTypes(testerTypes);
	}

	/**
	 * @param testerTypes
	 */
	public TestFormula(Set<?> testerTypes)
	{
		super(testerTypes);
	}
	
	@Override
	public void setFormulaObject(Object formulaObject, String type) throws CommonCoreException
	{
		// The Tester check runs after the superclass call, so a rejected object leaves tester at
		// its previous value.
		super.setFormulaObject(formulaObject, type);
		if(!(Tester.class.isAssignableFrom(formulaObject.getClass())))
		{
			throw new CommonCoreException("Bad Tester Class for formula : '"+super.getId()+" "+StringUtil.printString("Type",type)+" "+StringUtil.printString("formulaObject",formulaObject.getClass().getName()));
		}
		tester = (Tester)formulaObject;
		
	}
	
	@Override
	public boolean test(String formulaId, Map<String, FormulaParamValue> paramValues, Object initialValue, Log log) throws Exception
	{
		boolean b = false;
		if(this.tester != null)
		{
			// The formulaId passed in is forwarded as given; the stored id is not substituted.
			b = tester.test(formulaId, paramValues, initialValue, log);
		}
		else
		{
			throw new CommonCoreException("Null Tester for "+formulaId+".");
		}
		return b;
	}
}
