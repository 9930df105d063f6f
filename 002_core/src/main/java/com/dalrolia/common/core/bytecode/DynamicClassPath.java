package com.dalrolia.common.core.bytecode;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps track of the class path of the system class loader,
 * including the URLs added to it at runtime.
 */
final public class DynamicClassPath {
	
	private final static Class<?>[] parameters = new Class<?>[]{URL.class};

	private static Set dynClassPath = null;

	static
	{
		// The set is filled here, before any other method runs, because every other method
		// synchronizes on it and would fail on null.
		initDynClassPath();
	}
	
	/**
	 * Adds already loaded class path entries to the dynamic class path.
	 * @param cp
	 */
	public static void addAllreadyLoadedClassPath(final Set cp)
	{
		synchronized (dynClassPath) {
			dynClassPath.addAll(cp);
		}
	}
	/**
	 * Adds the content pointed by the string to the classpath.
	 * @param s
	 * @throws IOException 
	 */
	public static void addToClassPath(String s) throws IOException {
		File f = new File(s);
		addToClassPath(f);
	}

	/** 
	 * Adds the content pointed by the file to the classpath. 
	 * @param f
	 * @throws IOException 
	 */
	public static void addToClassPath(File f) throws IOException {
		addToClassPath(f.toURL());
	}

	/**
	 * Adds the URL pointed by the URL to the classpath.
	 * @param u
	 * @throws IOException 
	 */
	public static void addToClassPath(URL u) throws IOException {
		
		// This cast sits outside the try block, so when the system loader is not a URLClassLoader
		// the ClassCastException reaches the caller instead of becoming an IOException.
		URLClassLoader sysloader = (URLClassLoader)ClassLoader.getSystemClassLoader();
		
		Class<?> sysclass = URLClassLoader.class;
		try {
        	
			// addURL is protected on URLClassLoader, so it is looked up reflectively and made
			// accessible before it is invoked.
			Method method = sysclass.getDeclaredMethod( "addURL", parameters );
	        method.setAccessible( true );
	        method.invoke( sysloader, u);
	        
	        // The URL is recorded only after invoke returns, so the tracked set never lists a URL
	        // the loader refused.
	        updateDynClassPath(u);
        }
        catch ( Throwable t ) {
            // Any Throwable becomes an IOException that carries only the path; the cause is not
            // attached.
            throw new IOException("Error, could not add URL " + u.getPath() + " to the system classloader");
        }
	}
	
	private static void initDynClassPath()
	{
		String classPathSep = System.getProperty("path.separator");
		String classPath = System.getProperty("java.class.path");
		String[] cpArray = classPath.split(classPathSep);
		
		if (dynClassPath == null)
			dynClassPath = new HashSet();
		
		for (int i = 0 ; i < cpArray.length ; i++)
		{
			try {
				File f = new File(cpArray[i]);
				URL url = f.toURL();
	        
				// Entries whose URL cannot be formed are skipped silently, so the set may hold
				// fewer entries than java.class.path.
				dynClassPath.add(url);
			} catch (MalformedURLException ex) {
			}
		}
	}
	private static void updateDynClassPath(URL u)
	{
		synchronized (dynClassPath)
		{
			dynClassPath.add(u);
		}
	}
	private static boolean isInDynClassPath(URL u)
	{
		boolean ret = false;
		synchronized (dynClassPath)
		{
			ret = dynClassPath.contains(u);
		}
		return ret;
	}
	// returns the dynamic class path as a set of file path
	public static Set getClassPath()
	{
		return getClassPath(false);
	}
	/**
	 * The result is a new set filled under the lock. With url false it holds getPath strings; with
	 * true it holds the URL objects.
	 */
	public static Set getClassPath(boolean url)
	{
		Set cpSet = new HashSet();
		synchronized (dynClassPath)
		{
			Iterator iter = dynClassPath.iterator();
			while (iter.hasNext())
			{
				if (url)
					cpSet.add((URL)iter.next());
				else
					cpSet.add(((URL)iter.next()).getPath());
			}
		}
		return cpSet;
	}
	// returns the dynamic class path as a single string
	public static String getClassPathAsString()
	{
		String str="";
		synchronized (dynClassPath)
		{
			Iterator iter = dynClassPath.iterator();
			String classPathSep = System.getProperty("path.separator");
			while (iter.hasNext())
			{
				// Every entry is preceded by the separator, so a non-empty result starts with it:
				// with ":" as separator, two entries give ":/a/:/b.jar". An empty set gives "".
				// The order follows HashSet iteration, not insertion order.
				str += (classPathSep+((URL)iter.next()).getPath());
			}
		}
		return str;
	}
	
	/**
	 * adds a set of paths to the classpath
	 * @param paths
	 * @return the errors encountered
	 * @throws IOException
	 */
	
	public static List<String> addToClassPath(final Set<String> paths) throws IOException {
		
        
        if ( paths == null ) {
            throw new IllegalArgumentException( "parameter 'paths' should not be null" );
        }
        List<String> errors = new ArrayList<String>();
        URLClassLoader sysloader = (URLClassLoader)ClassLoader.getSystemClassLoader();
        Class<URLClassLoader> sysclass = URLClassLoader.class;
        File f = null;
	    Method method = null;
	    try
	    {
	    	// The method is looked up once, before the loop. Only this lookup can make the whole
	    	// call throw.
	    	method = sysclass.getDeclaredMethod( "addURL", parameters );	            
		} catch (SecurityException e) {
			throw new IOException("SecurityException : cannot get method 'addURl'");
		} catch (NoSuchMethodException e) {
			 throw new IOException("NoSuchMethodException: cannot get method 'addURl'");
		}
		
	    method.setAccessible( true );
        Iterator<String> iter = paths.iterator();
        while (iter.hasNext())
        {
        	String fileName = iter.next();
            // Null and empty names are skipped without any error entry.
            if (fileName == null || fileName.length() == 0)
            	continue;
            f = new File(fileName);
            if (f == null)
            {
            	errors.add(fileName+" null file !!!");
            }
            else if (! f.exists())
        	{
        		errors.add(fileName+" doesnot exist");
        	}
            else
            {
            	URL u = f.toURL();
                // URLs that are already tracked are skipped without an error, so repeated paths
                // are added only once.
                if (isInDynClassPath(u))
                {
                	continue;
                }
                
                try {
                    method.invoke( sysloader, u);
                    updateDynClassPath(u);
                }
                catch ( Throwable t ) {
                    errors.add(fileName+" could not be added to the system classloader");
                }
            }
        }
        
		return errors;        
	}

}
