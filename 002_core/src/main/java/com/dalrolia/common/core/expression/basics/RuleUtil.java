/*
 * Static helpers that read named values from a map of FormulaParamValue and compute results for
 * the basic rules. Lookups go through getParamValues, which matches entries by paramName and
 * optionally paramId, ignoring case. The other methods build on it: numeric aggregation (min, max,
 * sum, mean), string concat or trim, and numeric or string comparisons driven by comparator
 * parameters. A missing parameter is only logged as a warning by checkParameter, and callers then
 * see null.
 */
package com.dalrolia.common.core.expression.basics;

import com.dalrolia.common.core.converters.NumberConverter;
import com.dalrolia.common.core.exception.CommonCoreException;
import com.dalrolia.common.core.expression.instance.FormulaParamValue;
import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.util.NamedObject;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

public class RuleUtil
{
	/**
	 * Parameter names are matched against each entry's paramName ignoring case.
	 */
	public static final String PARAMETER_FUNCTION = "function";
	public static final String PARAMETER_LIST_OF_VALUE = "listValue";
	public static final String PARAMETER_SINGLE_VALUE = "singleValue";
	public static final String PARAMETER_PROPERTY = "property";
	public static final String PARAMETER_COMPARATOR = "comparator";
	public static final String PARAMETER_CASE_SENSITIVE = "case_sensitive";
	public static final String PARAMETER_NUMBER_COMPARATOR = "number_comparator";
	public static final String PARAMETER_COMPARISON_VALUE = "comparator_value";
	public static final String PARAMETER_STRING_COMPARATOR = "string_comparator";
	public static final String PARAMETER_BOOLEAN_COMPARATOR = "boolean_comparator";

	/**
	 * The string and number comparator sets reuse "=" and "<>", but they are read from different
	 * parameters and checked by different methods.
	 */
	public static final String STRING_EQUALS = "=";

	public static final String STRING_NOT_EQULAS = "<>";
	public static final String STRING_START_WITH = "start with";
	public static final String STRING_NOT_START_WITH = "not start with";
	public static final String STRING_END_WITH = "end with";
	public static final String STRING_NOT_END_WITH = "not end with";
	public static final String STRING_CONTAIN = "contain";
	public static final String STRING_NOT_CONTAIN = "not contain";

	public static final String STRING_FUNCTION_CONCAT = "concat";
	public static final String STRING_FUNCTION_TRIM = "trim";
	public static final String NUMBER_COMPARATOR_EQUAL = "=";
	public static final String NUMBER_COMPARATOR_DIFF = "<>";
	public static final String NUMBER_COMPARATOR_SUP = ">";
	public static final String NUMBER_COMPARATOR_SUPEQUAL = ">=";
	public static final String NUMBER_COMPARATOR_INF = "<";
	public static final String NUMBER_COMPARATOR_INFEQUAL = "<=";
	public static final String NUMBER_FUNCTION_MAX = "max";
	public static final String NUMBER_FUNCTION_MIN = "min";
	public static final String NUMBER_FUNCTION_SUM = "sum";
	public static final String NUMBER_FUNCTION_MEAN = "mean";

	/**
	 * Never throws despite its signature: a null value only produces a warning, and nothing at all
	 * when log is null.
	 */
	public static void checkParameter(String formulaId,String type, Object value, Log log) throws CommonCoreException
	{
		if(value != null)
			return;
		String msg = "param Type '"+type+"' is missing in : ";
		msg += (formulaId != null?"'"+formulaId+"'":"<null formula Id>");
		if(log != null)
		{
			log.warn(msg);
		}
	}

	/**
	 * Single-value lookup: takes element 0 of each matching entry's list, and the last matching
	 * entry in the map's iteration order with a non-null value wins.
	 */
	public static Object getParamValue(String formulaId,Map<String,FormulaParamValue> paramValues,Log log,String paramTypeName) throws CommonCoreException
	{
		return getParamValues(formulaId, paramValues, log, paramTypeName, true, null);
	}

	public static NamedObjectList getAllParamValue(String formulaId,Map<String,FormulaParamValue> paramValues,Log log, String paramTypeName) throws CommonCoreException
	{
		// List lookup: gives the whole namedObjects list of the last matching entry, or null when
		// nothing matches or the value is not a NamedObjectList.
		Object value = getParamValues(formulaId, paramValues, log, paramTypeName, false, null);
		if(value == null)
		{
			return null;
		}
		if(value instanceof NamedObjectList)
		{
			return ((NamedObjectList)value);
		}
		return null;
	}

	/**
	 * Like getParamValue but only entries whose paramId equals idParam, ignoring case, are
	 * considered.
	 */
	public static Object getParamValueWithId(String formulaId,Map<String,FormulaParamValue> paramValues,Log log,String paramTypeName,String idParam) throws CommonCoreException
	{
		return getParamValues(formulaId, paramValues, log, paramTypeName, true, idParam);
	}

	public static NamedObjectList getAllParamValueWithId(String formulaId,Map<String,FormulaParamValue> paramValues,Log log, String paramTypeName, String idParam) throws CommonCoreException
	{
		Object value = getParamValues(formulaId, paramValues, log, paramTypeName, false, idParam);
		if(value == null)
		{
			return null;
		}
		if(value instanceof NamedObjectList)
		{
			return ((NamedObjectList)value);
		}
		return null;
	}

	public static Object getParamValues(String formulaId,Map<String,FormulaParamValue> paramValues,Log log,String paramTypeName, boolean onlyFirstValue,String idParam) throws CommonCoreException
	{
		Object value = null;
		for(Iterator<String> iter = paramValues.keySet().iterator(); iter.hasNext();)
		{
			String id = iter.next(); 
			FormulaParamValue paramValue = paramValues.get(id);
			String paramType = paramValue.paramName;
			String currentParamId = paramValue.paramId;
			// A null paramTypeName skips every entry, so the result is null and a warning is
			// logged.
			if((idParam != null && !currentParamId.equalsIgnoreCase(idParam)) || paramTypeName == null)
				continue;
			if(!paramType.equalsIgnoreCase(paramTypeName))
				continue;
			if(!onlyFirstValue)
				value = paramValue.namedObjects;
			else
			{
				// Assumes each matching entry's list has at least one element; an entry whose
				// first value is null is skipped, so an earlier non-null match survives.
				NamedObject no = (NamedObject)paramValue.namedObjects.get(0);
				Object o = no.getValue();
				if(o == null)
					continue;
				value = no.getValue();
			}
		}
		// The warning is emitted once, after the whole map has been scanned.
		checkParameter(formulaId,paramTypeName, value,log);
		return value;
	}

	public static double getDoublePropertyValue(String formulaId, Map<String,FormulaParamValue> paramValues, Log log) throws CommonCoreException
	{
		Object propertyValue = RuleUtil.getParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_PROPERTY);
		return NumberConverter.getDouble(propertyValue);
	}

	public static String getStringPropertyValue(String formulaId, Map<String,FormulaParamValue> paramValues, Log log) throws CommonCoreException
	{
		Object propertyValue = RuleUtil.getParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_PROPERTY);
		return propertyValue == null?  null :  propertyValue.toString();
	}

	public static boolean getBooleanPropertyValue(String formulaId, Map<String,FormulaParamValue> paramValues, Log log) throws CommonCoreException
	{
		Object propertyValue = RuleUtil.getParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_PROPERTY);
		// Boolean.valueOf gives true only for "true" in any case; every other string and a missing
		// property give false.
		return propertyValue == null?  false :  Boolean.valueOf(propertyValue.toString()).booleanValue();
	}

	public static boolean getCaseSensitive(String formulaId, Map<String,FormulaParamValue> paramValues, Log log) throws CommonCoreException
	{
		// Passes a null log, so a missing case_sensitive parameter is never warned about and
		// defaults to false, meaning case-insensitive.
		Object casesensitive = RuleUtil.getParamValue(formulaId, paramValues, null, RuleUtil.PARAMETER_CASE_SENSITIVE);
		return (casesensitive == null?  false :  Boolean.valueOf(casesensitive.toString()).booleanValue());
	}

	public static double getDoubleFunctionValueResult(String formulaId,Map<String,FormulaParamValue> paramValues,Log log) throws CommonCoreException
	{
		Object value = RuleUtil.getParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_FUNCTION);
		String function = (value == null ? null : value.toString());
		NamedObjectList values = RuleUtil.getAllParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_LIST_OF_VALUE);

		// -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double, not
		// the most negative.
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		double sum = 0.0;
		double val = Double.NaN;

		// Requires the listValue parameter; an empty list gives NaN whatever the function.
		if(values.size() == 0)
		{
			return val;
		}

		int nbValues = 0;
		for(int i = 0; i < values.size(); i++)
		{
			NamedObject no = (NamedObject)values.get(i);
			Object o = no.getValue();
			// Null elements are skipped and not counted: values 2, null, 4 give min 2, max 4, sum
			// 6, mean 3.
			if(o != null)
			{
				val = NumberConverter.getDouble(o);
				if(max < val)
				{
					max = val;
				}
				if(min > val)
				{
					min = val;
				}
				sum += val;
				nbValues++;
			}
		}
		// The function must be present and is matched ignoring case; if every element was null,
		// min and max return their starting sentinels, sum returns 0 and mean returns NaN.
		if(function.equalsIgnoreCase(RuleUtil.NUMBER_FUNCTION_MIN))
		{
			return min;
		}
		else if(function.equalsIgnoreCase(RuleUtil.NUMBER_FUNCTION_MAX))
		{
			return max;
		}
		else if(function.equalsIgnoreCase(RuleUtil.NUMBER_FUNCTION_SUM))
		{
			return sum;
		}
		else if(function.equalsIgnoreCase(RuleUtil.NUMBER_FUNCTION_MEAN))
		{
			if(nbValues == 0)
			{
				return Double.NaN;
			}
			else
			{
				return sum/nbValues;
			}
		}
		// An unknown function name gives NaN.
		return Double.NaN;
	}

	public static boolean getDoubleComparatorValueResult(String formulaId, Map<String,FormulaParamValue> paramValues, Log log, double val) throws CommonCoreException
	{
		Object value = RuleUtil.getParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_COMPARISON_VALUE);
		String compareString = (value == null ? null : value.toString());

		// number_comparator is preferred and the generic comparator is the fallback; a missing
		// number_comparator is still logged before the fallback is read.
		value = RuleUtil.getParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_NUMBER_COMPARATOR);
		if(value == null)
		{
			value = RuleUtil.getParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_COMPARATOR);
		}
		String comparator = (value == null ? null : value.toString());

		double compareValue = NumberConverter.getDouble(compareString);
		// The sign of diff is read as val relative to compareValue: val 5, comparator ">=" and
		// comparator_value "3" return true.
		int diff = NumberConverter.compareDouble(val, compareValue);

		if(comparator.equalsIgnoreCase(RuleUtil.NUMBER_COMPARATOR_EQUAL))
		{
			return diff == 0;
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.NUMBER_COMPARATOR_DIFF))
		{
			return diff != 0;
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.NUMBER_COMPARATOR_SUP))
		{
			return diff > 0;
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.NUMBER_COMPARATOR_SUPEQUAL))
		{
			return diff >= 0;
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.NUMBER_COMPARATOR_INFEQUAL))
		{
			return diff <= 0;
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.NUMBER_COMPARATOR_INF))
		{
			return  diff < 0;
		}
		// An unrecognised comparator makes the test false.
		return false;
	}

	/**
	 * concat appends every non-null value's string form, and trim returns the first non-null value
	 * trimmed: " a", "b" give " ab" or "a".
	 */
	public static String getStringFunctionValueResult(String formulaId,Map<String,FormulaParamValue> paramValues,Log log) throws CommonCoreException
	{
		Object value = RuleUtil.getParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_FUNCTION);
		String function = (value == null ? null : value.toString());
		NamedObjectList values = RuleUtil.getAllParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_LIST_OF_VALUE);

		String result = "";

		// Requires the listValue parameter; an empty list, or an unknown function, gives the empty
		// string.
		if(values.size() == 0)
		{
			return result;
		}

		for(int i = 0; i < values.size(); i++)
		{
			NamedObject no = (NamedObject)values.get(i);
			Object o = no.getValue();
			if(o != null)
			{
				String val = o.toString();
				if(function.equalsIgnoreCase(RuleUtil.STRING_FUNCTION_CONCAT))
				{
					result += val;
				}
				else if(function.equalsIgnoreCase(RuleUtil.STRING_FUNCTION_TRIM))
				{
					result = val.trim();
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Compares val with comparator_value using string_comparator; val and the comparator must be
	 * non-null.
	 */
	public static boolean getStringComparatorValueResult(String formulaId, Map<String,FormulaParamValue> paramValues, Log log, String val) throws CommonCoreException
	{
		Object value = RuleUtil.getParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_COMPARISON_VALUE);
		String compareValue = (value == null ? null : value.toString());

		value = RuleUtil.getParamValue(formulaId, paramValues, log, RuleUtil.PARAMETER_STRING_COMPARATOR);
		String comparator = (value == null ? null : value.toString());

		boolean caseSensitive = RuleUtil.getCaseSensitive(formulaId, paramValues, log);

		// With case_sensitive absent both sides are lowercased: "Hello" with "start with" and "he"
		// is true.
		if(!caseSensitive)
		{
			val = val.toLowerCase();
			if(compareValue != null)
			{
				compareValue = compareValue.toLowerCase();
			}
		}

		if(comparator.equalsIgnoreCase(RuleUtil.STRING_EQUALS))
		{
			return val.equals(compareValue);
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.STRING_NOT_EQULAS))
		{
			return !val.equals(compareValue);
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.STRING_CONTAIN))
		{
			return (val.indexOf(compareValue) >= 0);
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.STRING_NOT_CONTAIN))
		{
			return (val.indexOf(compareValue) < 0);
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.STRING_START_WITH))
		{
			return val.startsWith(compareValue);
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.STRING_NOT_START_WITH))
		{
			return !val.startsWith(compareValue);
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.STRING_END_WITH))
		{
			return val.endsWith(compareValue);
		}
		else if(comparator.equalsIgnoreCase(RuleUtil.STRING_NOT_END_WITH))
		{
			return !val.endsWith(compareValue);
		}

		// An unrecognised comparator makes the test false.
		return false;
	}


}
