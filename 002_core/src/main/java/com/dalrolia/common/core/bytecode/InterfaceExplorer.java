package com.dalrolia.common.core.bytecode;

import com.dalrolia.common.core.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * scan files that may contains class and provide means to get class from requested interfaces 
 */
public class InterfaceExplorer {

	private static final Log log = LogFactory.getLog(InterfaceExplorer.class);

	public static final String CLASS_SUFFIX = ".class";
	private boolean recursiveScan = false;
	
	private String scanDirectory = null;
	private String [] fileFilter=null; // file extensions, null for all files
	/**
	 * Membership is an exact string match on the package name, with "" for the default package. An
	 * empty set lets no class through.
	 */
	private Set packageFilter=new HashSet(); // Set<String>
	private Set interfaceFilter=new HashSet(); // Set<Class>
	private Map interfaces = new HashMap(); // Map : interface name -> Set<Class>
	
	/**
	 * Null means the path is not a directory; loadInterfaces(Collection) treats null as nothing to
	 * scan.
	 */
	private Collection listFiles(String d)
	
	{
		File dirFile = new File(d);
		if (! dirFile.isDirectory())

			return null;
		
		return FileUtils.listFiles(dirFile,fileFilter, isRecursiveScan());
	
	}
	
	/**
	 * Every file not ending in .class is tried as a zip, so other files only log an error and
	 * yield null.
	 */
	private ZipFile obtainZipFile(File file)

	{
		ZipFile zipFile=null;
		try {
			zipFile=new ZipFile(file);
		}
		catch (Exception ex)
		{
			try {
				log.error("Cannot open file '"+file.getCanonicalPath()+"' as as zip file ");
			} catch (IOException e) {
				log.error("Cannot open file '"+file.getName()+"' as as zip file (canonical name is not retrievable!)");
			}
		}
		return zipFile;
	}
	
	/**
	 * setScanDirectory must have been called first, since this scans the stored directory.
	 */
	public void loadInterfaces()
	{
		loadInterfaces(getScanDirectory());
	}
	
	public void loadInterfaces(String s)
	{
		Collection listFiles=listFiles(s);
		// Class names are taken relative to the scan directory, so a directory outside it becomes
		// the scan directory.
		if (listFiles != null && (getScanDirectory() == null || !new File(s).getAbsoluteFile().toPath().normalize().startsWith(getScanDirectory())))
			setScanDirectory(s);
		loadInterfaces(listFiles);
	}
	
	/**
	 * Scan the files from the file list
	 * If the file is a '.class' load it
	 * If the file is 'zip' scan it to load the '.class' files that are inside the zip
	 */
	public void loadInterfaces(Collection listFiles)
	{		
		if (listFiles == null)
			return;
		Iterator iter = listFiles.iterator();
		while (iter.hasNext())
		{
			File f = (File) iter.next();
			// .class files are loaded first and filtered by package afterwards; zip entries are
			// filtered by name before loading.
			if (f.getName().endsWith(CLASS_SUFFIX))
			{				
				Class c = getClassFromFile(f);
				if (c == null)
					continue;
				Package p = c.getPackage();
				String packageName= (p == null)?"":p.getName();
				if (! packageFilter.contains(packageName))
					continue;
				loadInterfaces(c,c.getName());
			}
			else {
				ZipFile zipFile = obtainZipFile(f);
				if (zipFile == null)
					continue;
				try {
					loadInterfaces(zipFile);
				} finally {
					try {
						zipFile.close();
					} catch (IOException e) {
						log.error("Cannot close zip file '"+zipFile.getName()+"'");
					}
				}
			}			
		}
	}
	
	/**
	 * Load a class from a file using the ClassLoader of the object
	 * @param f
	 * @return the class, or null if it cannot be loaded
	 */
	private Class getClassFromFile(File f)
	{
		String fullFileName=null;
		try {
			fullFileName=f.getCanonicalPath();
		} catch (IOException e)
		{
			if (log.isDebugEnabled())
				log.debug("Cannot open file : "+f.getName());
			return null;
		}		
		// Both paths are canonical (see setScanDirectory), so the scan directory appears as a
		// prefix. With scan "/s" and file "/s/a/b/C.class", the +1 skips the separator, leaving
		// "a/b/C.class", which becomes "a.b.C".
		int pos = fullFileName.indexOf(getScanDirectory());
		if (pos < 0)
		{
			log.error("Cannot retrieve class name from : "+fullFileName+" using : "+getScanDirectory());
			return null;
		}
		
		String className = fullFileName.substring(pos+getScanDirectory().length()+1);
		className=getClassName(className);
		Class c=null;
		try {
			c = (getClass().getClassLoader()).loadClass(className);
		} catch (ClassNotFoundException | LinkageError e)
		{
			if (log.isDebugEnabled())
				log.debug("Cannot load class : "+fullFileName+" using class loader : "+getClass().getClassLoader().getClass().getName(),e);
			return null;
		}
		return c;
	}
	
	private String getClassName(String entryName)
	{
		entryName=StringUtil.replaceAll(entryName,"/",".");
		entryName=StringUtil.replaceAll(entryName,"\\",".");
		int pos = entryName.lastIndexOf('.');
		// A dot at position 0 or no dot at all gives null, as for an entry named ".class".
		if (pos <= 0)
			return null;
		return entryName.substring(0, pos);
	}
	private String getPackageName(String ClassName)
	{
		int pos = ClassName.lastIndexOf('.');
		String packageName;
		if (pos <= 0)
			packageName = "";
		else
			packageName = ClassName.substring(0, pos);
		return packageName;

		
	}
	public void loadInterfaces(ZipFile zipFile)
	{
		Enumeration zipEntrieEnum = zipFile.entries();
		while (zipEntrieEnum.hasMoreElements())
		{
			ZipEntry zipEntry = (ZipEntry) zipEntrieEnum.nextElement();
			String entryName = zipEntry.getName();
			if (! entryName.endsWith(CLASS_SUFFIX))
				continue;
			
			// The zip is not added to any class path here; an entry's class is found only if the
			// class loader of this class can already reach it.
			Class c = classPackageFilter(entryName);
			if (c == null)
				continue;
			loadInterfaces(c,zipFile.getName());
		}
	}
	
	private Class classPackageFilter(String entryName)
	{
		String className=getClassName(entryName);
		if (className == null)
			return null;
		String packageName = getPackageName(className);
		if (! packageFilter.contains(packageName))
			return null;
		
		return getClass(className);		
	}
	
	public void loadInterfaces(Class c, String fileName)
	{
		Iterator iter = interfaceFilter.iterator();
		while (iter.hasNext())
		{
			Class classInterface = (Class) iter.next();
			String interfaceName=classInterface.getName();

			// isAssignableFrom is also true when c is the interface itself. A class that matches
			// several filter interfaces is added to each of their sets.
			if (classInterface.isAssignableFrom(c))
			{
				Set set = (Set) interfaces.get(interfaceName);
				if (set == null)
					set = new HashSet();
				set.add(c);
				if (log.isDebugEnabled())
					log.debug("find interface '"+interfaceName+"'"+" implemented by '"+c.getName()+"'"+" in '"+fileName+"'");
				interfaces.put(interfaceName, set);
			}
		}		
	}
	
	
	private Class getClass(String className)
	{
		try
		{
			// Class.forName initializes the class, so static initializers of scanned classes run.
			// Exceptions and linkage errors such as NoClassDefFoundError are logged and give null.
			return Class.forName(className);
		}
		catch (Exception | LinkageError e)
		{
			log.error("Fail to get class '"+className+"'",e);
			return null;
		}
			
	}
	
	
	/**
	 * @return the scanDirectory
	 */
	public String getScanDirectory() {
		return scanDirectory;
	}

	/**
	 * @param scanDirectory the scanDirectory to set
	 */
	public void setScanDirectory(String scanDirectory) {

		if (scanDirectory == null)
			throw new IllegalArgumentException("Cannot scan a 'null' directory");
		
		File f = new File(scanDirectory);
		
		if (! f.isDirectory())
			throw new IllegalArgumentException("Cannot scan '"+scanDirectory+"', this is not a directory");
		
		if (! f.canRead())
			throw new IllegalArgumentException("Cannot scan '"+scanDirectory+"', unable to read is this directory");
		
		try {
			// The path is stored in canonical form so that the prefix match in getClassFromFile
			// works.
			this.scanDirectory = f.getCanonicalPath();
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Cannot retrieve scanDirectory canonical name : "+scanDirectory);
		}
	}

	/**
	 * @return the fileFilter
	 */
	public String[] getFileFilter() {
		return fileFilter;
	}

	/**
	 * @param fileFilter the fileFilter to set
	 */
	public void setFileFilter(String[] fileFilter) {
		this.fileFilter = fileFilter;
	}

	/**
	 * @return the packageFilter
	 */
	public Set getPackageFilter() {
		return packageFilter;
	}

	/**
	 * @param pkgFilter the packages to add to the packageFilter
	 */
	public void setPackageFilter(String [] pkgFilter) {
		
		// Null or empty replaces the filter with an empty set, which excludes every class.
		// Otherwise names are added to the existing set and null elements are skipped.
		if (pkgFilter == null || pkgFilter.length == 0)
		{
			packageFilter = new HashSet();
			return;
		}
		
		for (int i=0; i < pkgFilter.length;i++)
		{
			if (pkgFilter[i] == null)
				continue;
			packageFilter.add(pkgFilter[i]);
		}
	}

	/**
	 * @return the interfaceFilter
	 */
	public Set getInterfaceFilter() {
		return interfaceFilter;
	}

	/**
	 * @param itfList the interfaceFilter to set
	 */
	public void setInterfaceFilter(String [] itfList) {
		if (itfList == null)
			throw new IllegalArgumentException("Cannot have a 'null' interface filter list");
		if (itfList.length == 0)
			throw new IllegalArgumentException("Cannot have an empty interface filter list");
		
		// Names that cannot be loaded are logged and skipped, so the filter can still end up
		// empty. The names are added to any existing filter.
		for (int i = 0 ; i < itfList.length; i++)
		{
			Class c = getClass(itfList[i]);
			if (c == null)
			{
				log.error("unable to add '"+itfList[i]+"' in interface filter list, unable to load class");
				continue;
			}
			interfaceFilter.add(c);
		}
	}

	
	public Set getImplementedInterfaceByClass(Class interfaceClass)		
	{
		// Returns null, not an empty set, when no implementer was found. A non-null result is the
		// live set held in the map.
		return (Set) interfaces.get(interfaceClass.getName());
	}
	
	public Set getImplementedInterfaceByName(String interfaceName)	
	{
		return (Set) interfaces.get(interfaceName);
	}

	
	public Map getInterfaces() {
		return interfaces;
	}

	/**
	 * @return the recursiveScan
	 */
	public boolean isRecursiveScan() {
		return recursiveScan;
	}
	/**
	 * @param recursiveScan the recursiveScan to set
	 */
	public void setRecursiveScan(boolean recursiveScan) {
		this.recursiveScan = recursiveScan;
	}

}
