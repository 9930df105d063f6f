/*
 * Finds and calls a public method on an object by reflection. A method is chosen by name (ignoring
 * case), parameter count, return type and whether each argument fits, and String, Long, Double and
 * Boolean arguments are converted to parameter types through Commons BeanUtils converters. The
 * instance holds the target and its class, a cached public method list, the argument classes, and
 * two parallel per-argument slots that methodFilter fills for each candidate and convertObjects
 * reads right after. The Invocator methods wrap the same path, returning a boolean and keeping the
 * last result and exception.
 */
package com.dalrolia.common.core.bytecode;

import com.dalrolia.common.core.bytecode.interfaces.Invocator;
import com.dalrolia.common.core.exception.MethodNotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.logging.Log;

//===================
public class MethodInvocator implements Invocator {
	// ===================
	private static final int EXPECTED_CLASS = 0;
	/**
	 * Column index in conversionArray rows for the class handed to Converter.convert; column
	 * EXPECTED_CLASS holds the parameter type, or null when the argument passes unchanged.
	 */
	private static final int DEST_CLASS = 1;
	/**
	 * Compared with equalsIgnoreCase, so "getname" also matches getName.
	 */
	protected String methodName = "";
	protected Object o = null;
	protected Class<?> c = null;
	/**
	 * Filled lazily from getMethods and dropped by setObject only when the object's class changes,
	 * so objects of one class share one lookup.
	 */
	protected Method methodArray[];
	/**
	 * Until setReturnType is called only void methods pass methodFilter; the test is
	 * retType.isAssignableFrom(returnType), so Object accepts reference returns but not primitive
	 * or void ones.
	 */
	protected Class<?> retType = Void.TYPE;
	/**
	 * Null until setParamsType runs; invokeMethod(Object[]) then derives it from the arguments'
	 * runtime classes.
	 */
	protected Class<?> paramArray[] = null;
	/**
	 * Per argument, refilled by validateConverter for whichever method is being tested at the
	 * moment.
	 */
	protected Class<?> conversionArray[][] = null;
	protected Object converters[] = null;
	protected Log logger = null;
	/**
	 * Read by getMethod; -1 before any call and after reset.
	 */
	protected int invokeMethodIndex = -1;
	/**
	 * reset leaves this field and lastException untouched.
	 */
	protected Object lastResult = null;
	protected Throwable lastException = null;
	private static final int STRING_CONVERTER = 1;
	private static final int LONG_CONVERTER = 2;
	private static final int DOUBLE_CONVERTER = 3;
	private static final int BOOLEAN_CONVERTER = 4;
	/**
	 * Rows are keyed by parameter type in column 0; columns 1 to 4 give the destination class when
	 * the argument is a String, Long, Double or Boolean, and null means no conversion. An int
	 * parameter with a Long argument takes Integer.class from the LONG_CONVERTER column; a char
	 * parameter accepts only a Boolean argument.
	 */
	private static final Class<?>[][] CONVERTERS = new Class[][] { /* EXPECTED_CLASS, STRING_CONVERTER, LONG_CONVERTER, DOUBLE_CONVERTER, BOOLEAN_CONVERTER */
	{ boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class },
	{ byte.class, Byte.class, null, null, Byte.class },
	{ char.class, null, null, null, Character.class },
	{ short.class, Short.class, Short.class, null, Short.class },
	{ int.class, Integer.class, Integer.class, null, Integer.class },
	{ long.class, Long.class, Long.class, null, Long.class },
	{ float.class, Float.class, null, Float.class, Float.class },
	{ double.class, Double.class, null, Double.class, Double.class },
	{ Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class },
	{ Byte.class, Byte.class, null, null, Byte.class },
	{ Character.class, null, null, null, Character.class },
	{ Short.class, Short.class, Short.class, null, Short.class },
	{ Integer.class, Integer.class, Integer.class, null, Integer.class },
	{ Long.class, Long.class, Long.class, null, Long.class },
	{ Float.class, Float.class, null, Float.class, Float.class },
	{ Double.class, Double.class, null, Double.class, Double.class },
	{ String.class, String.class, String.class, String.class, String.class } };

	// ===================

	/* ------------------------------------------
	 * default constructor
	 * ------------------------------------------*/
	public MethodInvocator() {
	}

	// ===================

	/*------------------------------------------
	 * reset
	 * ------------------------------------------*/
	@Override
	public void reset() {
		// The object is cleared too, so invokeMethod(Object[]) throws until setObject is called
		// again.
		o = null;
		c = null;
		methodArray = null;
		retType = Void.TYPE;
		paramArray = null;
		conversionArray = null;
		converters = null;
		logger = null;
		methodName = "";
		invokeMethodIndex = -1;
	}

	// ===================

	/* ------------------------------------------
	 * standard constructor
	 * ------------------------------------------*/
	public MethodInvocator(Object o) {
		// A null object throws here through setObject.
		setObject(o);
	}

	// ===================

	/*------------------------------------------
	 * setObject
	 * ------------------------------------------*/
	public void setObject(Object o) {
		if (o == null)
			throw new IllegalArgumentException("Parameter 'o' is null");
		this.o = o;
		Class<?> cl = o.getClass();
		// Identity comparison keeps the cached method list when the new object has the same class.
		if (c != cl)
			methodArray = null;
		c = cl;
	}

	// ===================

	/*------------------------------------------
	 * getObject
	 * ------------------------------------------*/
	public Object getObject() {
		return o;
	}

	// ===================

	/*------------------------------------------
	 * setLogger
	 * ------------------------------------------*/
	public void setLogger(Log log) {
		logger = log;
	}

	// ===================

	/*------------------------------------------
	 * setMethodName
	 * ------------------------------------------*/
	public void setMethodName(String methodName) {
		if (methodName == null)
			throw new IllegalArgumentException("Parameter 'methodName' is null");
		this.methodName = methodName;
	}

	// ===================

	/*------------------------------------------
	 * setReturnType
	 * ------------------------------------------*/
	public void setReturnType(Class<?> retType) {
		// Null widens the filter to any method with a reference return type.
		this.retType = (retType == null ? Object.class : retType);
	}

	// ===================

	/*------------------------------------------
	 * setParamsType
	 * ------------------------------------------*/
	public void setParamsType(Class<?>[] params) {
		// Null means no arguments, so only zero-parameter methods can match.
		if (params == null)
			params = new Class[0];
		paramArray = params;
		// Fresh slots sized to the argument count.
		conversionArray = new Class[params.length][2];
		converters = new Object[params.length];
	}

	// ===================

	/* ------------------------------------------
	* getConverterInfo
	* ------------------------------------------*/
	private boolean getConverterInfo(int index, int converterType, Class<?> paramClass) {
		// Linear search for the row of the parameter type; a type absent from the table yields
		// false.
		for (int i = 0; i < CONVERTERS.length; i++) {
			if (CONVERTERS[i][EXPECTED_CLASS] == paramClass) {
				// A null cell means this argument type cannot feed this parameter, so the method
				// is rejected.
				if (CONVERTERS[i][converterType] == null)
					return false;
				conversionArray[index][EXPECTED_CLASS] = paramClass;
				conversionArray[index][DEST_CLASS] = CONVERTERS[i][converterType];
				// The converter is found by parameter type and asked for DEST_CLASS; a String
				// argument for a double parameter uses the double converter with destination
				// Double.class.
				converters[index] = ConvertUtils.lookup(paramClass);
				if (converters[index] == null)
					return false;
				else
					return true;
			}
		}
		return false;
	}

	// ===================

	/* ------------------------------------------
	* validateConverter
	* ------------------------------------------*/
	private boolean validateConverter(int idxParam, Class<?> paramClass) {
		// Cleared first because the slot may hold values from an earlier candidate method.
		conversionArray[idxParam][EXPECTED_CLASS] = null;
		conversionArray[idxParam][DEST_CLASS] = null;
		converters[idxParam] = null;

		/* ------------------------------
		* This is a normal parameter 
		* ------------------------------*/
		if (paramClass.isAssignableFrom(paramArray[idxParam]))
			return true; /* no converter needed */

		/* ---------------------------------
		* Arrays are not supported
		* ---------------------------------*/
		if (paramArray[idxParam].isArray() || paramArray[idxParam] == Void.TYPE)
			return false;

		/*--------------------------------
		* Check for converter on anything
		*--------------------------------*/
		if (paramArray[idxParam] == String.class) {
			/*--------------------------------
			* No converters found for String
			* try default converter
			*--------------------------------*/
			if (!getConverterInfo(idxParam, STRING_CONVERTER, paramClass)) {
				// Fallback for a String argument: any converter registered for the parameter type
				// is used, converting to that same type.
				converters[idxParam] = ConvertUtils.lookup(paramClass);
				if (converters[idxParam] == null)
					return false;
				// Both columns get the parameter type, so the converter is asked for exactly what
				// the method declares.
				conversionArray[idxParam][EXPECTED_CLASS] = paramClass;
				conversionArray[idxParam][DEST_CLASS] = paramClass;
			}
			return true;
		}

		/* --------------------------------
		* Check for Long converter
		* --------------------------------*/
		if (paramArray[idxParam] == Long.class)
			return getConverterInfo(idxParam, LONG_CONVERTER, paramClass);

		/* --------------------------------
		* Check for Double converter
		* --------------------------------*/
		if (paramArray[idxParam] == Double.class)
			return getConverterInfo(idxParam, DOUBLE_CONVERTER, paramClass);

		/* --------------------------------
		* Check for Boolean converter
		* --------------------------------*/
		if (paramArray[idxParam] == Boolean.class)
			return getConverterInfo(idxParam, BOOLEAN_CONVERTER, paramClass);

		/* --------------------------------
		* No converter for other classes
		* --------------------------------*/
		return false;
	}

	// ===================

	/*------------------------------------------
	 * methodFilter
	 * ------------------------------------------*/
	public boolean methodFilter(Method m) {
		// Only the last check has side effects, filling the conversion slots for this method, so
		// convertObjects must run before any other method is filtered.
		Class<?>[] methodParams = m.getParameterTypes();
		int modifierFlags = m.getModifiers();

		/* ----------------------------------------------------
		 * Only public methods are used
		 * ----------------------------------------------------*/
		if (!Modifier.isPublic(modifierFlags))
			return false;

		/* ----------------------------------------------------
		 * Handle parameters count
		 * ----------------------------------------------------*/
		if (methodParams.length != paramArray.length)
			return false;

		/* ----------------------------------------------------
		 * Handle return type (function)
		 * ----------------------------------------------------*/
		if (!retType.isAssignableFrom(m.getReturnType()))
			return false;

		/* ----------------------------------------------------
		 * Handle method name
		 * ----------------------------------------------------*/
		if (!m.getName().equalsIgnoreCase(methodName))
			return false;
		return validateConverters(methodParams);
	}

	// ===================

	/*------------------------------------------
	 * validateConverters
	 * ------------------------------------------*/
	protected boolean validateConverters(Class<?>[] methodParams) {
		// Stops at the first argument that fails; later slots keep old contents until a later
		// candidate reaches them and resets them.
		for (int i = 0; i < paramArray.length; i++) {
			if (!validateConverter(i, methodParams[i]))
				return false;
		}
		return true;
	}

	// ===================

	/*------------------------------------------
	 * convertObjects
	 * ------------------------------------------*/
	public Object[] convertObjects(Object[] params) {
		Object[] tmpParams;
		// Empty input is returned as is, not copied.
		if (params.length == 0)
			return params;
		tmpParams = new Object[params.length];
		for (int idxParam = 0; idxParam < params.length; idxParam++) {
			Class<?> methodParamClass = conversionArray[idxParam][EXPECTED_CLASS];
			// Assumes params has the length of paramArray, which sized conversionArray.
			if (methodParamClass == null)
				tmpParams[idxParam] = params[idxParam];
			else {
				Class<?> destClass = conversionArray[idxParam][DEST_CLASS];
				Converter converter = (Converter) converters[idxParam];
				// A Long 5 for an int parameter is converted with destination Integer.class, and
				// Method.invoke then unboxes it for the call.
				tmpParams[idxParam] = converter.convert(destClass, params[idxParam]);
			}
		}
		return tmpParams;
	}

	// ===================

	/*------------------------------------------
	 * setParamsType
	 * ------------------------------------------*/
	protected void setParamsType(Object[] params) {
		// Overload choice then follows the runtime classes the caller passes.
		Class<?>[] paramClasses = getClasses(params);
		setParamsType(paramClasses);
	}

	// ===================

	/*------------------------------------------
	 * getClasses
	 * ------------------------------------------*/
	public static Class<?>[] getClasses(Object[] params) {
		if (params == null)
			return new Class[0];
		Class<?>[] paramClasses = new Class[params.length];
		for (int i = 0; i < params.length; i++) {
			// Object.class is directly assignable only to an Object parameter, and it has no
			// converter path, so a null argument matches only Object-typed parameters.
			if (params[i] == null)
				paramClasses[i] = Object.class; /* best choice !! */
			else
				paramClasses[i] = params[i].getClass();
		}
		return paramClasses;
	}

	// ===================

	/* ------------------------------------------
	* invokeMethod
	* ------------------------------------------*/
	public Object invokeMethod(Object[] params) throws Exception, InvocationTargetException, MethodNotFoundException {
		if (o == null)
			throw new IllegalArgumentException("Parameter 'o' is null");
		if (params == null)
			throw new IllegalArgumentException("Parameter 'params' is null");
		// Types are derived only when none are set, so types from setParamsType or an earlier call
		// stay in force on this instance.
		if (paramArray == null)
			setParamsType(params);
		// getMethods includes inherited public methods in no guaranteed order, so when several
		// pass the filter the first listed wins.
		if (methodArray == null)
			methodArray = c.getMethods();

		/* ---------------------------
		* Try to find the method
		* --------------------------- 
		*/
		for (int i = 0; i < methodArray.length; i++) {
			Method m = methodArray[i];
			if (methodFilter(m) == false)
				continue;

			// Relies on the slots methodFilter just filled for m.
			Object[] tmpParams = convertObjects(params);
			if (logger != null && logger.isDebugEnabled())
				logger.debug("Object method '"
						+
						ClassUtil.getShortClassName(o) + "." + methodName + "(" + displayMethodParams(m.getParameterTypes()) + ")' not found");
			// Lets getMethod report which method ran.
			invokeMethodIndex = i; // cache method in order to avoid new search
			try {
				return m.invoke(o, tmpParams);
			} catch (InvocationTargetException e) {
				// An exception thrown by the called method is rethrown as a plain Exception with
				// it as cause; no other candidate is tried after a failure.
				throw new Exception(e.getTargetException());
			}
		}

		/* --------------------------------------------
		* No methods found
		* --------------------------------------------*/
		throw new MethodNotFoundException("Object method '" + ClassUtil.getShortClassName(o) + "." + methodName + "(" + displayMethodParams(paramArray) + ")' not found");
	}

	// ===================

    /* ------------------------------------------
    * invokeVoidMethod just a void method call
    * @params params parameters
    * ------------------------------------------*/
	public void invokeVoidMethod(Object[] params)
			throws Exception, MethodNotFoundException {
		/* ----------------------------------------------------
		* Launch the method
		* ----------------------------------------------------*/
		invokeMethod(params);
	}

	// ===================

	/*------------------------------------------
	 * displayMethodParams
	 * ------------------------------------------*/
	public String displayMethodParams(Class<?>[] classArray) {
		// Joins one ClassUtil name per class with commas and no spaces; an empty array gives an
		// empty string.
		String StrParams = "";
		for (int i = 0; i < classArray.length; i++) {
			StrParams += ClassUtil.getShortClassName(classArray[i]);
			if (i < (classArray.length - 1))
				StrParams += ",";
		}
		return StrParams;
	}

	// ===================

	/*------------------------------------------
	 * displayMethodParams static
	 * ------------------------------------------*/
	public static String displayMethodParams(Object[] args) {
		String StrParams = "";
		for (int i = 0; i < args.length; i++) {
			// Elements must be non-null, since each runtime class is read directly.
			final Class<?> cl = args[i].getClass();
			StrParams += ClassUtil.getShortClassName(cl);
			if (i < (args.length - 1))
				StrParams += ",";
		}
		return StrParams;
	}

    // ===================	

	/*------------------------------------------
	 * invoke  
	 * ------------------------------------------*/
	public static Object invoke(Object objInstance, String method, Class<?> retType, Class<?>[] paramsType, Object[] paramsValue) throws Exception, MethodNotFoundException {
        Object result = null;
		
        // A fresh instance per call, so nothing is cached between static calls.
        MethodInvocator invocator = new MethodInvocator(objInstance);
        // Explicit types mean argument runtime classes are not consulted; null types allow only a
        // zero-argument method.
        invocator.setParamsType(paramsType);
        invocator.setReturnType(retType);
        invocator.setMethodName(method);
        // paramsValue must be non-null and hold one value per type.
        result = invocator.invokeMethod(paramsValue);

		return result;
	}	
	
	// ===================

	/*------------------------------------------
	 * Invoker interface
	 * ------------------------------------------*/
	@Override
	public boolean invokeMethod(Object o, Class<?> retClass, String aMethodName,  Object[] params) {
		try {
		    /* Reset all error indicators */
		    setLastResult(null);
		    setLastException(null);
			
		    /* Initialize invocator */
			setObject(o);
			// params is statically Object[], so this resolves to the overload that reads the
			// arguments' runtime classes, and types are recomputed on every call.
			setParamsType(params);
			setReturnType(retClass);
			setMethodName(aMethodName);
			// Replaced after the types were set, matching the empty type list that null produced.
			if (params == null)
				params = new Object[0];
			
			/* call the method */
			Object res = invokeMethod(params);
			setLastResult(res);
			
			return true;
		} catch (MethodNotFoundException e) {
			// A missing method is reported by false alone, leaving getException null.
			return false;
		} catch (Exception e) {
		    // Other failures, such as a null object, a conversion error or the wrapped exception
		    // from the called method, are kept for getException.
		    setLastException(e);
			return false;
		}
	}

	// ===================

	/*------------------------------------------
	 * invokeVoidMethod
	 * ------------------------------------------*/
	@Override
	public boolean invokeVoidMethod(Object o, String aMethodName, Object[] params) {
		// Void.TYPE as return type limits matching to methods declared void.
		boolean res = invokeMethod(o, Void.TYPE, aMethodName, params);
		// Set whether or not the call succeeded, so callers must check the boolean.
		setLastResult(Void.TYPE); // for void return
		return res;
	}

	// ===================

	/*------------------------------------------
	 * getException
	 * ------------------------------------------*/
	@Override
	public Throwable getException() {
		return lastException;
	}

	// ===================
	
	/*------------------------------------------
	 * setLastException
	 * ------------------------------------------*/
	 protected void setLastException(Throwable lastException) {
		this.lastException = lastException;
	}
	 
	// ===================

	/*------------------------------------------
	 * getResult
	 * ------------------------------------------*/
	@Override
	public Object getResult() {
		return lastResult;
	}
	
	// ===================
	
	/*------------------------------------------
	 * setLastResult
	 * ------------------------------------------*/
	protected void setLastResult(Object lastResult) {
		this.lastResult = lastResult;
	}	

	// ===================

	/*------------------------------------------
	 * getConversionArray
	 * ------------------------------------------*/
	public Class<?>[][] getConversionArray() {
		return conversionArray;
	}

	// ===================

	/*------------------------------------------
	 * setConversionArray
	 * ------------------------------------------*/
	public void setConversionArray(Class<?>[][] conversionArray) {
		// Slots set here bypass validateConverter and must match paramArray's length for
		// convertObjects.
		this.conversionArray = conversionArray;
	}

	// ===================

	/*------------------------------------------
	 * getConverters
	 * ------------------------------------------*/
	public Object[] getConverters() {
		return converters;
	}

	// ===================

	/*------------------------------------------
	 * setConverters
	 * ------------------------------------------*/
	public void setConverters(Object[] converters) {
		this.converters = converters;
	}

	// ===================

	/*------------------------------------------
	 * getMethodArray
	 * ------------------------------------------*/
	public Method[] getMethodArray() {
		return methodArray;
	}

	// ===================

	/*------------------------------------------
	 * setMethodArray
	 * ------------------------------------------*/
	public void setMethodArray(Method[] methodArray) {
		// Used by invokeMethod instead of getMethods until setObject with another class or reset
		// clears it.
		this.methodArray = methodArray;
	}

	// ===================

	/*------------------------------------------
	 * getMethod
	 * ------------------------------------------*/
	public Method getMethod()
	{
	    /* Where in method array */
	    if (invokeMethodIndex >= 0)
	        return methodArray[invokeMethodIndex];
	    
	    // Null before any invocation and after reset or refreshCache.
	    return null;
	}

	// ===================	
	
	/*------------------------------------------
	 * refreshCache
	 * ------------------------------------------*/
	@Override
	public void refreshCache()
	{
	    // The target object is cleared as well, so it must be set again before
	    // invokeMethod(Object[]).
	    reset(); // I want to recompute invocator ....
	}
}

// ===================
