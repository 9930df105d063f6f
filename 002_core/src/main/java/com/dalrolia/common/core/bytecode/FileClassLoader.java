package com.dalrolia.common.core.bytecode;

import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.util.file.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class loader for loading classes from class files
 */
public class FileClassLoader extends ClassLoader {
	private static final Log log = LogFactory.getLog(FileClassLoader.class);
	/**
	 * The cache is keyed by the file location passed as className, not by the Java class name.
	 */
	private Hashtable<String, Class<?>> classes = new Hashtable<String, Class<?>>();
	/**
	 * The folder of the last loadClass(classPath, shortClassName): the classes that a loaded class
	 * uses are looked up there by their Java name.
	 */
	private String classPath = null;

	/**
	 * Get implementation from a data base
	 * The class data is read from the file named by className
	 */
    private byte[] getClassImplFromDataBase(String className){
    	if (log.isDebugEnabled())
    		log.debug("Fetching the implementation of " + className);

    	// className is opened as a file path here, not resolved as a Java name.
    	try (FileInputStream fi = new FileInputStream(className)) {
    		byte[] result = new byte[fi.available()];
    		fi.read(result);
    		return result;
    	}
    	catch (FileNotFoundException e) {
    		if (log.isDebugEnabled())
    			log.debug("Class not found " + className, e);
    	}
    	catch (IOException e) {
    		if (log.isDebugEnabled())
    			log.debug("Class cannot be read " + className, e);
    	}
    	// Null covers both a missing file and a read failure; loadClass turns either into
    	// ClassNotFoundException.
    	return null;
    }
    public Class<?> loadClass(final String classPath, final String shortClassName) throws ClassNotFoundException
    {
	     // With DIRSEP "/", classPath "/opt/x" and "a.b.C" give "/opt/x/a/b/C.class", defined
	     // under the name "a.b.C".
	     String classFileName = StringUtil.replaceAll(shortClassName, ".", FileUtilities.DIRSEP);
	     this.classPath = classPath;
	     return loadClass(classPath + FileUtilities.DIRSEP + classFileName + ".class", shortClassName, true);	    	 
    }
    @Override
	public Class<?> loadClass(final String className) throws ClassNotFoundException
	{
    	// The single argument serves as both the file location and the Java name, unless it is no
    	// file and a class path is known: then it is a Java name, as the JVM asks for used classes.
    	if (classPath != null && !new File(className).isFile())
    		return loadClass(classPath, className);
    	return loadClass(className,null,true);		    	
	}
	/**
     * Loads a class from the given file. System classes are taken
     * from the system class loader instead.
     */
	public synchronized Class<?> loadClass(final String className, String javaClassName, final boolean resolveIt) throws ClassNotFoundException {
		// className is the location of the class file and javaClassName the java name of the class;
		// if javaClassName is null, className is used as the java name too
		if (javaClassName == null)
			javaClassName=className;
		// The method is synchronized, so the cache check and the define step cannot interleave
		// between threads.
		Class<?> result = null;
    	if (log.isDebugEnabled())
    		log.debug("Load class :  " + className);
        // Check our local cache of classes
		result = (Class<?>)classes.get(className);
		// Lookup order: cache, then the system loader by Java name, then the file. A class the
		// system loader can find is never read from the file.
		if (result != null) {
			if (log.isDebugEnabled())
				log.debug("returning cached result.");
			return result;
		}

		// Check with the parent loader. First, find out if the requested
		// class is a standard system class.
		try {
			// findSystemClass throws ClassNotFoundException
			result = super.findSystemClass(javaClassName);
			if (log.isDebugEnabled())
				log.debug("returning system class (in CLASSPATH).");
			return result;
		}
		catch (ClassNotFoundException cnfe) {
			if (log.isDebugEnabled())
				log.debug("Not a system class.");
		}
		//Fetch the implementation of the class
		byte[] classData = getClassImplFromDataBase(className);
		if (classData == null) {
			log.error("Class not found or cannot be read : " + className);
			throw new ClassNotFoundException("Class = "+className);
		}
		// Define it (parse the class file)
		result = defineClass(javaClassName, classData, 0, classData.length);
		if (result == null) {
			log.error("Data format error in class : " + className);
			throw new ClassFormatError("Class = "+className);
		}
		if (resolveIt) 
			resolveClass(result);
		// Only classes defined here are cached; system classes are asked of the system loader on
		// every call.
		this.classes.put(className, result);
		if (log.isDebugEnabled())
			log.debug("Returning newly loaded class.");	
		return result;
	}
}
