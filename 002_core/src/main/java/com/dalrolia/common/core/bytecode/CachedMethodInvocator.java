package com.dalrolia.common.core.bytecode;

import com.dalrolia.common.core.bytecode.interfaces.Invocator;
import com.dalrolia.common.core.exception.MethodNotFoundException;
import com.dalrolia.common.core.exception.ResultNotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This class save references of an already executed method in 
 * order to avoid to reflect again an already reflectedmethod.
 */
public class CachedMethodInvocator implements Invocator {

	/**
	 * This class is used as key to save method references into caches
	 */
	private class CachedKey {
		/** Class who contains the method */
		public Class clObj = null;
		/** Name of the method reflected */
		public String methodName = null;
		/** Return type of the method */
		public Class clRet = null;
		/** Parameters types of the method */
		public Class[] clParams = null;

		/**
		 * A null return class is stored as void.class, so it matches the key built from
		 * invokeMethod, which maps null the same way.
		 */
		public CachedKey(Class clObj, String methodName, Class clRet, Object params[]) {
			super();
			this.clObj = clObj;
			this.methodName = methodName;
			this.clRet = (clRet == null) ? void.class : clRet;
			clParams = MethodInvocator.getClasses(params);
		}

		/**
		 * Only the low bits of the class hash, the name hash and the parameter count are mixed in.
		 * The return type and parameter classes are left to equals. Example: a method with 2
		 * parameters adds 2 << 12 = 8192.
		 */
		public int hashCode() {
			int h = clObj.hashCode() & 0x000000ff;
			h += (methodName.hashCode() & 0x0000ffff) << 4;
			h += (clParams.length & 0x000000ff) << 12;
			return h;
		}

		public boolean equals(Object aKey) {
			if (this == aKey)
				return true;
			if (!(aKey instanceof CachedKey))
				return false;
			CachedKey ck = (CachedKey) aKey;
			if (!clObj.equals(ck.clObj))
				return false;
			if (clParams.length != ck.clParams.length)
				return false;
			if (!methodName.equals(ck.methodName))
				return false;
			if (!clRet.equals(ck.clRet))
				return false;
			for (int i = 0; i < clParams.length; i++) {
				if (!(clParams[i].equals(ck.clParams[i])))
					return false;
			}
			return true;
		}

	}

	/**
	 * This class is used to store all information concerning the
	 * reflected method 
	 */
	private class CachedParams {
		/**
		 * Reflected methods
		 */
		public Method m = null;
		/**
		 * Converters used for values in order to fit the method parameters
		 */
		public Object converters[] = null;
		/**
		 * Array Converters used for values in order to fit the method parameters
		 */
		public Class[][] conversionArray = null;

		public CachedParams(Method m, Object converters[], Class[][] conversionArray) {
			super();
			this.converters = converters;
			this.m = m;
			this.conversionArray = conversionArray;
		}

	}

	/**
	 * This class represents result of the method execution
	 */
	private class CachedResult {

		/** Result object of the execution */
		public Object result = null;
		/**
		 * Thrown exception. if no exception is thrown, this value is equals to <code>null</code>
		 */
		public Throwable exception = null;
		/**
		 * Success value of the method execution
		 */
		public boolean succes = false;

		public CachedResult(boolean succes, Object result, Throwable exception) {
			super();
			this.exception = exception;
			this.succes = succes;
			this.result = result;
		}
	}

	/**
	 * Cached reflected methods
	 */
	private Map<CachedKey, CachedParams> methodCache = null;
	/**
	 * Cached methods implemented by a given class
	 */
	private Map<Class<?>, Method[]> methodArrayCache = null;
	/**
	 * Results of method execution stored by thread
	 * see {@link CachedResult} 
	 */
	private Map<Thread, CachedResult> resultCache = null;
	/**
	 * Instance of the singleton
	 */
	private static Invocator instance = null;
	/**
	 * A single instance is created on the first cached miss and rethrown for every later one, so
	 * its stack trace is that of the first failing lookup.
	 */
	private MethodNotFoundException mnfe = null;
	
	/**
	 * This method initialize the cached method invocator
	 */
	public CachedMethodInvocator() {
		methodCache = new Hashtable<CachedKey, CachedParams>();
		methodArrayCache = new Hashtable<Class<?>, Method[]>();
		resultCache = new Hashtable<Thread, CachedResult>();
	}

	private void initializeMethodParams(MethodInvocator methodInvocator, Class<?> retClass, String aMethodName,
			Object[] params) {
		methodInvocator.setMethodName(aMethodName);
		methodInvocator.setReturnType(retClass);
		if (params == null)
			return;
		Class<?>[] paramClasses = new Class[params.length];
		for (int i = 0; i < params.length; i++) {
			// A null argument is typed as Object.
			paramClasses[i] = (params[i] == null) ? Object.class : params[i].getClass();
		}
		methodInvocator.setParamsType(paramClasses);
	}

	public void reset() {
		methodCache.clear();
		methodArrayCache.clear();
		resultCache.clear();
	}

	public void resetCurrentThreadData() {
		Thread th = Thread.currentThread();
		resultCache.remove(th);
	}

	public Method[] getMethods(Class<?> c) {
		Method[] methodArray = methodArrayCache.get(c);
		if (methodArray == null) {
			methodArray = c.getMethods();
			methodArrayCache.put(c, methodArray);
		}
		return methodArray;
	}

	/**
	 * Results are recorded per calling thread. resetResult first puts a fresh failed entry, so a
	 * MethodNotFoundException leaves success false with no result and no exception, while other
	 * exceptions are stored for getException.
	 */
	public boolean invokeMethod(Object o, Class<?> retClass, String aMethodName, Object[] params) {
		MethodInvocator methodInvocator = null;
		try {
			resetResult();
			methodInvocator = new MethodInvocator();
			if (retClass == null)
				retClass = void.class;
			Object res = invokeCachedMethod(methodInvocator, o, retClass, aMethodName, params);
			setResult(res, null, true);
			return true;
		} catch (MethodNotFoundException e) {
			return false;
		} catch (Exception e) {
			setResult(null, e, false);
			return false;
		} finally {
			// The invocator belongs to this call only and is reset whether or not the call
			// succeeds.
			if (methodInvocator != null)
				methodInvocator.reset();
		}
	}

	public boolean invokeVoidMethod(Object o, String aMethodName, Object[] params) {
		return invokeMethod(o, void.class, aMethodName, params);
	}

	protected Object invokeCachedMethod(MethodInvocator methodInvocator, Object o, Class<?> retClass, String aMethodName,
			Object[] params) throws Exception, MethodNotFoundException {
		if (o == null)
			throw new IllegalArgumentException("Base Object is null 'setObject' should be call before");
		// Null is replaced before the key is built, so null and empty parameter lists share one
		// cache entry.
		if (params == null)
			params = new Object[0];
		methodInvocator.setObject(o);
		Class<?> c = o.getClass();
		CachedKey key = new CachedKey(c, aMethodName, retClass, params);
		CachedParams cachedParams = methodCache.get(key);
		// On a miss, the method is looked up through the invocator. Once it is found, its Method
		// and converters are cached for this class, name, return type and parameter classes.
		if (cachedParams == null) {
			Object retObject = null;
			try {
				methodInvocator.setMethodArray(getMethods(c));
				initializeMethodParams(methodInvocator, retClass, aMethodName, params);
				if (retClass == void.class) {
					methodInvocator.invokeVoidMethod(params);
					retObject = void.class;
				} else {
					retObject = methodInvocator.invokeMethod(params);
				}
				cachedParams = new CachedParams(methodInvocator.getMethod(),methodInvocator.getConverters(),methodInvocator.getConversionArray());
				methodCache.put(key, cachedParams);
				return retObject;
			} catch (MethodNotFoundException e) {
				// A lookup failure is cached too, with a null method, so later calls with the same
				// key fail at once without reflecting again.
				cachedParams = new CachedParams(null,null,null);
				methodCache.put(key, cachedParams);
				throw e;
			}
		} else {
			Method m = cachedParams.m;
			if (m == null) {
				if (mnfe == null)
					mnfe = new MethodNotFoundException("not found");
				throw mnfe;
			}
			methodInvocator.setConversionArray(cachedParams.conversionArray);
			methodInvocator.setConverters(cachedParams.converters);
			// On a hit, arguments are converted with the cached converters before a direct
			// Method.invoke. Void methods return void.class and the target's exception is wrapped,
			// matching the miss path.
			Object tmpParams[] = methodInvocator.convertObjects(params);
			Object retObject = void.class;
			try {
				if (retClass == void.class) {
					m.invoke(o, tmpParams);
				} else {
					retObject = m.invoke(o, tmpParams);
				}
			} catch (InvocationTargetException e) {
				throw new Exception(e.getTargetException());
			}
			return retObject;
		}
	}

	private void resetResult() {
		Thread th = Thread.currentThread();
		CachedResult cachedResult = new CachedResult(false, null, null);
		resultCache.put(th, cachedResult);
	}

	/**
	 * Requires the entry put by resetResult for the current thread.
	 */
	private void setResult(Object result, Throwable exception, boolean succes) {
		Thread th = Thread.currentThread();
		CachedResult cachedResult = resultCache.get(th);
		cachedResult.succes = succes;
		cachedResult.result = result;
		cachedResult.exception = exception;
	}

	public Object getResult() {
		Thread th = Thread.currentThread();
		CachedResult cachedResult = resultCache.get(th);
		if (cachedResult == null)
			return null;
		return cachedResult.result;
	}

	public boolean isSuccess() {
		Thread th = Thread.currentThread();
		CachedResult cachedResult = resultCache.get(th);
		if (cachedResult == null)
			return false;
		return cachedResult.succes;
	}

	public Throwable getException() {
		Thread th = Thread.currentThread();
		CachedResult cachedResult = resultCache.get(th);
		// Without an entry for this thread, a ResultNotFoundException is returned, not thrown.
		if (cachedResult == null)
			return new ResultNotFoundException("The current Thread hasn't results");
		return cachedResult.exception;
	}

	public void refreshCache() {
		// Entries of finished threads stay in resultCache until this runs or reset is called.
		synchronized (resultCache) {
			Iterator<Thread> iter = resultCache.keySet().iterator();
			while (iter.hasNext()) {
				Thread th = iter.next();
				if (!th.isAlive())
					iter.remove();
			}
		}
	}

	/**
	 * Get an instance of the singleton
	 * 
	 * @return the singleton
	 */
	public static Invocator getInstance() {
		try {
			// Lazy creation under the class lock keeps a single instance across threads.
			synchronized (CachedMethodInvocator.class) {
				if (instance != null) {
					return instance;
				}
				instance = new CachedMethodInvocator();
				return instance;
			}
		} catch (Exception e) {
			return null;
		}
	}

}
