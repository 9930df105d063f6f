package com.dalrolia.common.core.test;

import com.dalrolia.common.core.bytecode.ClassUtil;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.util.file.FileUtilities;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class JUnitUtil
{
private static boolean onlyCheckTestClasses = false;

private static int testClassNameErrorCount = 0;

/**
 * Discovery starts at "." when junit.module.name is unset or the working directory already ends
 * with it; otherwise it starts at the module name taken relative to the working directory.
 */
public static Test testModule() {
	// Checks if only a module is specified in the command line
	String moduleName = System.getProperty("junit.module.name"); //$NON-NLS-1$
	String curDir = System.getProperty("user.dir"); //$NON-NLS-1$
	if (moduleName != null && curDir.endsWith(moduleName)) moduleName = null;
	if (moduleName == null) moduleName = "."; //$NON-NLS-1$

	return discoverAllTestCase(moduleName, "test"); //$NON-NLS-1$
}

/**
 * Check-only mode reports badly named classes and adds no suites; the count of those reports
 * becomes the exit status, so 0 means none were found.
 */
public static void main(String[] args)
  {
  onlyCheckTestClasses = true;
  testModule();
  System.exit(testClassNameErrorCount);
  }

/**
 * Always ends the JVM: -1 when the class has no public static suite() returning a Test, 0 after
 * the runs. args[0], when present, must parse as an int; a count of zero or less runs nothing.
 */
public static void runTestSuite(Class<?> theClass, String[] args)
{
  // number of iterations is defined by a command line argument (default is 1)
  int iters = 1;

  if (args.length > 0) {
    iters = Integer.parseInt(args[0]);
  }

  Test s = null;

  try {
    // run the test through reflection
    Method m = theClass.getMethod("suite");

    Object o = m.invoke(null);

    s = (Test) o;
  }
  catch (Exception ex) {
    System.out.println("JUnitUtil.runTestSuite: Got exception :"+ex);
    ex.printStackTrace();

    System.exit(-1);
  }

  // The collection and finalization calls between iterations keep one run's leftover objects from
  // being charged to the next.
  for (int i=0; i<iters; i++) {
    TestRunner.run(s);

    // give the enviroment the heads up
    System.gc();
    System.runFinalization();
  }
  System.exit(0);
}

  /**
   * @param theClass a TestCase derived class
   */
  public static TestSuite runOneTestCase(Class<?> theClass, String testName)
  {
    // run one test only through reflection
    TestSuite suite = new TestSuite(testName+" TestSuite");

    // Checked first so that a non-TestCase class raises here instead of being constructed and then
    // failing the cast.
    if (!TestCase.class.isAssignableFrom(theClass)) {
      throw new IllegalArgumentException("theClass must extends TestCase");
    }

    TestCase test = null;
    try {
      // Requires a public constructor taking the test name; any reflective failure is printed and
      // null is returned instead of a suite.
      Constructor<?> c= theClass.getConstructor(String.class);
      Object o =  c.newInstance(testName);
      test = (TestCase) o;
    }
    catch (Exception ex) {
      System.out.println("JUnitUtil.runOneTestCase: Got exception :"+ex);
      ex.printStackTrace();

      return null;
    }
    suite.addTest(test);

    return suite;
  }
  
  /**
   * Returns null when the directory tree holds no tests, but an empty suite when the directory is
   * missing or cannot be listed. In check-only mode nothing is ever added, so the result is null.
   */
  private static TestSuite findTestCaseInPackage(String packageDirectory, String absoluteSourceDirectory, 
  												 Class<?> rootPackageClass, boolean onlyOneLevel)
  {
    // Create a TestSuite with the name of this directory relative to the
    // source directory it is within.
    TestSuite packageTestSuite = new TestSuite(FileUtilities.getBaseName(packageDirectory));
    
    // Create an empty directory list that will be used to examine subdirectories.
    ArrayList<String> directoryList = new ArrayList<String>();
    
    // Does the package directory "really" exist?
    File dir = new File(packageDirectory);
    if (!dir.exists()) {
      System.err.println("JUnitUtil.findTestCaseInPackage: Invalid package directory: "+packageDirectory);
      return packageTestSuite;
    }
    
    // Gather the content the directory, it may be null.
    File[] dirContent = dir.listFiles();
    
    // Take care of null directories.
    if (dirContent == null) {
      System.err.println("JUnitUtil.findTestCaseInPackage: Invalid empty directory: "+packageDirectory);
      return packageTestSuite;
    }
    
    // For each file and subdirectory in the package directory, examine 
    // each and when appropriate create a new TestSuite and add certain items
    // as subordinate tests.  Otherwise create more directories to check.
    // If a class does not represent a TestCase derived class then it is discarded.
    for (int i = 0; i < dirContent.length; ++i) {
      // Gather up the short name - the name relative to the package directory.
      String shortFileName = dirContent[i].getName();
      
      // CVS directories are never searched.
      if (dirContent[i].isDirectory()) {
        // Do not consider CVS directories.
        if (!shortFileName.equals("CVS")) {
          // Make a full name by concatenating the directory name to the package
          // name using the separator character.
          String subPackageDirectory = packageDirectory + FileUtilities.DIRSEP + shortFileName;
          
          // Add this to a list to be examined further in a later step below.
          directoryList.add(subPackageDirectory);
        }
      }
      else if (dirContent[i].isFile() && ClassUtil.isJavaFile(shortFileName)) {
        // Build the class file name from the directory.
        String fileName = packageDirectory + FileUtilities.DIRSEP+shortFileName;
        
        // Strip off the directory to the source directory and then
        // get the class name for the class file.
        String classFileName = fileName.substring(absoluteSourceDirectory.length() + 1);
        // The prefix cut assumes fileName begins with absoluteSourceDirectory plus one separator,
        // which holds because packageDirectory is built from it. For example "/work/test" and
        // "/work/test/com/x/FooTest.java" leave "com/x/FooTest.java".
        String className = ClassUtil.fileNameToClassName(classFileName);
        
        // Load the class. The class loader used should be the same used to load
        // the root package class because of this the context of this command
        // is slightly "up in the air".  It may be better to use this class's loader
        // and assume that can locate everything the root package class can.
        // Another approach is to create search for the class as a file in the 
        // class paths of all the class loaders and then if it is found load it and
        // use it.  However this is not as efficient because using the class loader
        // of the root package class the starting point of the search will be near
        // the location of where the class (actually its class file) is located.
        // Besides a good build process cleans out unneeded class files. 
        Class<?> testClass = null;
        try {
        	// A class that cannot be loaded is printed and skipped; the scan goes on with the next
        	// file.
        	testClass = rootPackageClass.getClassLoader().loadClass(className);
        }
        catch (ClassNotFoundException e) {
        	e.printStackTrace();
        	continue;
        }
        
        String shortClassName = ClassUtil.getShortClassName(testClass);
        
        // Does the class implement TestCase?
        if (!TestCase.class.isAssignableFrom(testClass)) {
          // A class named like a test that is not a TestCase is reported.
          if (onlyCheckTestClasses && shortClassName.indexOf("Test") != -1) {
            System.err.println("No tests found in: "+className);
            ++testClassNameErrorCount;
          }
        }
        else {
        	TestSuite suite = new TestSuite(new Class[]{testClass});
	        
          // A TestSuite with 0 tests means that the Class created represents an abstract class.
	        if (suite.testCount() != 0) {
      		  // A suite whose only test is itself a TestCase is dropped unless the short class
      		  // name starts with "test". The continue also skips the naming check below.
      		  if (suite.testCount() == 1) {
      			  Test t = suite.testAt(0);
      			
      			  // Do not let abstract classes be added because when we can find concrete two level 
      			  // descendants.  This filter is based on the fact that suite.testCount() may incorrectly
      			  // return 1 if the class is abstract.
      			  // An abstract or concrete one level descedant of TestCase would not have test cases
      			  // with names that started with "test".  This is filter is based on that fact.
		          if (t.countTestCases() == 1 && t instanceof TestCase && !shortClassName.startsWith("test")) {
		            continue;
		          }
      		  }
	        	
		        // Verify that the class name contains "Test", is a legal name to the system,
		        // is a valid TestCase derived class that should appear in a TestSuite.
		        if (onlyCheckTestClasses) {
		        	// A TestCase whose short name lacks "Test" is counted as a naming error.
		        	if (shortClassName.indexOf("Test") == -1) {
		        		System.err.println("Found a TestCase with a malformed name: "+className);
		        		++testClassNameErrorCount;
		        	}
		        }
		        else {
			        System.out.println("Found TestCase: "+className);
			        packageTestSuite.addTest(suite);
		        }
	        }
        }
      }
    }
    
    // Skip the processing of subdirectories if we are only doing the top level.
    // We can't skip the processing if we have not yet found any test suites.
    if (onlyOneLevel && packageTestSuite.countTestCases() != 0) return packageTestSuite;
    
    // Go through each of the subdirectories derived from the package directory and
    // ferret out those test suites existing in the subdirectory.  This process
    // occurs recursively.
    while (directoryList.size() > 0) {
    	// Subdirectories are visited in the order listFiles returned them, which the platform does
    	// not guarantee.
    	String subPackageDirectory = directoryList.remove(0);
    	
      TestSuite suite = findTestCaseInPackage(subPackageDirectory, absoluteSourceDirectory, rootPackageClass, onlyOneLevel);
      
      // Null means the subtree held no tests.
      if (suite != null) packageTestSuite.addTest(suite);
    }
    
    // An empty result becomes null so every caller can drop it with a null check.
    if (packageTestSuite.countTestCases() == 0) packageTestSuite = null;
    return packageTestSuite;
  }
  
  /**
   * Create a tree of TestCase objects for root package associated with the root
   * package class that is located somewhere in the source directory.
   */
  public static TestSuite discoverAllTestCaseInPackage(String sourceDirectory, Class<?> rootPackageClass, boolean onlyOneLevel)
  {
  	String absoluteSourceDirectory = sourceDirectory;
  	String curDir = System.getProperty("user.dir"); //$NON-NLS-1$
		// Paths beginning with "/" or with the working directory are used as given; any other path
		// is prefixed, so "test" under "/work" becomes "/work/test".
		if (!sourceDirectory.startsWith("/") && !sourceDirectory.startsWith(curDir)) { //$NON-NLS-1$
  		absoluteSourceDirectory = curDir + "/" + sourceDirectory; //$NON-NLS-1$	
  	}

		String pathName = absoluteSourceDirectory;
  	
    // Construct the name of the root package directory.
    Package p = rootPackageClass.getPackage(); 

    // When the class reports no package, the source directory itself is scanned.
    if (p != null) {
        pathName += "/" + FileUtilities.packageToValidPathName(p.getName());
      }
			String rootPackageDirectory = pathName;

    // Find all test suites in the root package directory.
    TestSuite packageTestSuite = findTestCaseInPackage(rootPackageDirectory, absoluteSourceDirectory, rootPackageClass, onlyOneLevel);
		
    // The suite was named after the directory's base name; it is renamed to the full package name
    // when the class has a package.
    if (packageTestSuite != null && p != null) {
      // Give the test suite a full name.
    	packageTestSuite.setName(p.getName());
    }
    
    return packageTestSuite;
  }
  
	/**
	 * Create a tree of TestCase objects for root package associated with the root
	 * package class that is located somewhere in the source directory.
	 */
	public static TestSuite discoverAllTestCaseInPackage(String sourceDirectory, Class<?> rootPackageClass) {
	  return discoverAllTestCaseInPackage(sourceDirectory, rootPackageClass, false);
	}

	/**
	 * Discover packages latent in the source directory.
	 */
	public static TestSuite discoverAllTestCaseInSourceDirectory(String sourceDirectory) {
		// Use the source directory as the suite name, stripping out any leading "./" if it
		// exists.
		TestSuite moduleTestSuite = new TestSuite(FileUtilities.stripDotSlash(sourceDirectory));
		
	  // For each root package, find the test suites latent in those packages.
		Class<?>[] rootPackageClasses = ClassUtil.findRootClassesInSourceDir(sourceDirectory);
		
		// Find all test cases in subordinate root directories and packages and add them as subordinate to the given test suite.
	  for (int i = 0; i < rootPackageClasses.length; ++i) {
	  	// Each root package is searched in full, never one level only.
	  	TestSuite suite = discoverAllTestCaseInPackage(sourceDirectory, rootPackageClasses[i], false);
	  	if (suite != null) moduleTestSuite.addTest(suite);
	  }

	  // Null tells discoverAllTestCaseInClassPath to leave this directory out.
	  if (moduleTestSuite.countTestCases() == 0) moduleTestSuite = null;
	  return moduleTestSuite;
	}

	/**
	 * Create a tree of TestCase objects for each class in the source directory that
	 * extends TestCase.
	 */
	public static TestSuite discoverAllTestCaseInClassPath(String[] classPath) {
		TestSuite globalTestSuite = new TestSuite("GlobalTestSuite");
		
	  for (int i = 0; i < classPath.length; ++i) {
	  	TestSuite suite = discoverAllTestCaseInSourceDirectory(classPath[i]);
	  	if (suite != null) globalTestSuite.addTest(suite);
	  }

	  // Null when no directory yielded a test.
	  if (globalTestSuite.countTestCases() == 0) globalTestSuite = null;
	  return globalTestSuite;
	}
	
	/**
	 * Create a tree of TestCase objects for each class in the source directory that
	 * extends TestCase.
	 */
	public static TestSuite discoverAllTestCaseInClassPath(String classPath) {
		// Entries are split on ';' whatever the platform separator; empty entries between
		// separators are dropped by StringTokenizer.
		StringTokenizer tokerniser = new StringTokenizer(classPath, ";"); //$NON-NLS-1$
		String[] newClassPath = new String[tokerniser.countTokens()];
		int index = 0;
		while (tokerniser.hasMoreTokens()) {
			newClassPath[index] = tokerniser.nextToken();
			++index;
		}
		return discoverAllTestCaseInClassPath(newClassPath);	
	}
	
	/**
	 * Collects into sourceDirectoryList the test source directories found under the current directory.
	 */
	public static void discoverAllTestCaseRecurs(String rootDirectory, String currentDirectory, String testDirName, ArrayList<String> sourceDirectoryList)
	{
		// A directory that cannot be listed ends the search of that branch silently.
		File dir = new File(currentDirectory);
		
		// Do the work.
		// Gather the content of the directory, it may be null.
		File[] dirContent = dir.listFiles();
		if (dirContent == null) {
			return;
		}
	
		ArrayList<String> directoryList = new ArrayList<String>();
				
		// Examine each subordinate item in this directory.
		// Stop the search when we find a test directory.
		for (int i = 0; i < dirContent.length; ++i) {
			String shortFileName = dirContent[i].getName();
			
			// If the current item is directory then go ahead and process its subdirectories.
			if (dirContent[i].isDirectory() && !shortFileName.equals("CVS")) { //$NON-NLS-1$
				// Make a full name by concatenating the directory name to the package
			  // name using the separator character.
			  String subDirectory = currentDirectory + FileUtilities.DIRSEP + shortFileName;
			  
			  // Stop the search when we find a test directory.
			  if (shortFileName.equals(testDirName)) {
			  	// Finding the test directory stops the search of this directory: its siblings,
			  	// including those already queued, are never visited, and the test directory itself
			  	// is not searched further.
			  	sourceDirectoryList.add(subDirectory);
			  	
			  	return;
			  }
			  
			  directoryList.add(subDirectory);
			}
		}
		
		// At this point we have a list of subdirectories that are to be examined.
		while (directoryList.size() > 0) {
			String subDirectory = directoryList.remove(0);

			discoverAllTestCaseRecurs(rootDirectory, subDirectory, testDirName, sourceDirectoryList);
		}
	}
	
	/**
	 * @return The test suite of the test source directories found under the root directory.
	 */
	public static TestSuite discoverAllTestCase(String rootDirectory, String testDirName)
	{
    ArrayList<String> sourceDirectoryList = new ArrayList<String>();
    
    // The root is also the first directory searched.
    discoverAllTestCaseRecurs(rootDirectory, rootDirectory, testDirName, sourceDirectoryList);
    String[] classPath = sourceDirectoryList.toArray(new String[sourceDirectoryList.size()]);
    return discoverAllTestCaseInClassPath(classPath);
	}

	/**
	 * Searches from the working directory for directories named "test".
	 */
	public static TestSuite discoverAllTestCase() {
		return discoverAllTestCase(".", "test"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * An interruption ends the sleep early and is swallowed; the thread's interrupted status is
	 * left cleared by Thread.sleep.
	 */
	public static void sleepNoException(long millis)
  {
    try {
      Thread.sleep(millis);
    }
    catch (Exception ex) {
      // nothing to do
    }
  }
  
  /**
   * Only the package is stripped: "a.b.FooTest" gives "FooTest", and a nested class keeps its
   * "Outer$Inner" form.
   */
  private static String getShortClassName(Object o) {
  	String fullClassName = o.getClass().getName();
  	int index = fullClassName.lastIndexOf('.');
  	
  	return index == -1 ? fullClassName : fullClassName.substring(index + 1);
  }
    
  /**
   * print to the screen the name of the running test
   */
  public static void printTestName(TestCase testCase)
  {
    String name = testCase.getName();
        
    // testAll is not printed, since it only runs the other tests.
    if(!name.equals("testAll")) //$NON-NLS-1$
    {
      System.out.println(getShortClassName(testCase) + "." + name); //$NON-NLS-1$
    }
  }
  
  /**
   * Runs every public method, inherited ones included, whose name starts with "test", except
   * testAll, in the order getMethods returns them. An assertion failure is rethrown and stops the
   * remaining methods; any other exception is printed and the loop goes on.
   */
  public static void testAll(TestCase testCase)
  {
    String className = getShortClassName(testCase);
    
    Method[] methods;
    
    int i;

    try
    {
      methods = testCase.getClass().getMethods();
      i = 0;
    } 
    catch (Exception ex) {
      System.out.println("JUnitUtil.testAll: Got exception :"+ex);
      ex.printStackTrace();
      return;
    }

    for(; i<methods.length; i++)
    {
      String name = methods[i].getName();
      if(!name.equals("testAll") && name.startsWith("test")) //$NON-NLS-1$ //$NON-NLS-2$
      {
        System.out.println(className+".testAll: "+name); //$NON-NLS-1$
        try {
          methods[i].invoke(testCase, new Object[0]);
        }
        catch (InvocationTargetException itex) {
          Throwable t = itex.getCause();
          if (t != null && t instanceof AssertionFailedError) {
            AssertionFailedError e = (AssertionFailedError) t;
            e.printStackTrace();
            throw e;
          }
          System.out.println("JUnitUtil.testAll: Got exception :"+itex);

          itex.printStackTrace();
        }
        catch (IllegalAccessException iaex)
        {
          System.out.println("JUnitUtil.testAll: Got exception :"+iaex);

          iaex.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Compute the duration in nanoseconds per occurence of an event.
   * 
   * @param startTime The time (milliseconds) when the occurenceCount started.
   * @param occurenceCount The number of occurences of the event.
   * 
   * @return The number of nanoseconds per event.
   */
  public static long computeOneOccurenceNanos(long startTime, long occurenceCount) {
  	// Get the time now.
  	long now = System.currentTimeMillis();
  	// Compute the duration (milliseconds).
  	long duration = now - startTime;
  	// Compute the duration (nanoseconds).
  	long nanos = TimeUnit.MILLISECONDS.toNanos(duration);
  	// Compute the duration for one run (nanoseconds).
  	double oneOccurenceNanos = nanos/(double)occurenceCount;
    // Resolution is milliseconds: 250 ms over 1000 occurrences gives 250,000,000 ns / 1000 =
    // 250,000 ns. A count of zero does not throw; the cast yields Long.MAX_VALUE if time has
    // passed and 0 if none has.
    return (long)oneOccurenceNanos;
  }
  
  /**
   * Allow a runner to run many times and compute the average time per occurrence.
   * 
   * @param numberOfRun The number of times the runner should run.
   * @param runner The runner to run.
   * 
   * @return The number of nanoseconds elapsed for one run.
   */
  public static long getNanosElapsedForOneRun(long numberOfRun, Runnable runner) {
  	// Get the starting time.
  	long startTime = System.currentTimeMillis();
  	// Call the runner many times.
  	for (long i = 0; i < numberOfRun; ++i) {
  		// Exceptions from the runner are swallowed so every run counts toward the average; Errors
  		// still propagate.
  		try {
  		  runner.run();
  		}
  	  catch (Exception ex) {
  	  	
  	  }
  	}
  	return JUnitUtil.computeOneOccurenceNanos(startTime, numberOfRun);
  }
  
/**
	 * getResourceLocation - get the well-know location for the resources.
	 * 
	 * @param parentClass - class whose package holds the resources being read.
	 * @param subDirectory - source directory for the test
	 *  
	 * @return - well-know location for resources
	 */
  public static String getResourceLocation(Class<?> parentClass, String subDirectory)  {
  	// Compute resource location
  	String curDir = System.getProperty("user.dir"); //$NON-NLS-1$
  	String pathName = subDirectory;
		// When the working directory already ends with subDirectory, the path starts at "test"
		// relative to it; otherwise subDirectory and a separator come first.
		if (StringUtil.endsWith(true, curDir, pathName)) {
			pathName = ""; //$NON-NLS-1$
		}
		else {
			pathName += FileUtilities.DIRSEP;
		}
		// <sourceDirectoryPath>/test. 
		pathName += "test"; //$NON-NLS-1$
		pathName += FileUtilities.DIRSEP;
		// <sourceDirectoryPath>/test/<rootPackage>
		pathName += FileUtilities.packageToValidPathName(parentClass.getPackage().getName());
		// <sourceDirectoryPath>/test/<rootPackage>/resources/
		pathName += "/resources"; //$NON-NLS-1$
		// The path mixes DIRSEP and "/" before this call.
		return FileUtilities.makeValidPathName(pathName);
	}
}
