package com.dalrolia.common.core.util.file;

import com.dalrolia.common.core.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 *
 * Provide static method helper to scan jars files to get some informations from
 * them.
 *  
 */
public final class ScanJar {

    /**
     * This method scans a given file or folder to obtain all the properties jar files
     * but instead of returning a list of relative pathnames in jars it returns the Properties
     * of each jars. See comment of scanPropertyFileInJarFolder for an in-depth explanation.
     * 
     * @param pathname - The pathname of a file or a folder.
     * @param propFileName - The Name of the file which will be scanned in jars (a
     * properties file).
     * @return a Map of JarFile (key)  to Properties (value).
     * @throws IOException - If any I/O error occurs.
     * @throws FileNotFoundException - In case of a file or a folder is not found.
     */
    public static final Map<JarFile, Properties> scanPropertyFileInJarFileOrFolder(String pathname, String propFileName) throws IOException {
        // Both arguments are required; null raises IllegalArgumentException before any file is
        // touched.
        if (pathname == null) {
            throw new IllegalArgumentException("invalid parameter given as pathname name");
        }
        if (propFileName == null) {
            throw new IllegalArgumentException("invalid parameter given as property filename");
        }
        File file = new File(pathname);
        
        // Any path that is not a directory, including a missing one, is opened as a single jar. A
        // missing file therefore surfaces as an IOException, not as an empty map.
        if (file.isDirectory()) {
            return ScanJar.scanPropertyFileInJarFolder(pathname, propFileName);
        } else {
            Properties prop = ScanJar.scanPropertyFileInJarFile(pathname, propFileName);
            Map<JarFile, Properties> map = new HashMap<JarFile, Properties>();
            // The jar is opened a second time for the key, so the key is not the JarFile the
            // properties were read from. Unlike the folder scan, this map always has one entry,
            // and its value is null when the jar lacks the entry.
            map.put(new JarFile(pathname), prop);
            return map;
        }
    }
    
    /**
     * This method loads a given properties file from a jar file.
     *
     * @param jarFilename - a jar file to be looked for properties.
     * @param propFileName - Name of the properties to found (regarding to the jar).
     * @return the Properties loaded from the entry, or null if the jar has no such entry.
     * @throws IOException        if any I/O error occurs.
     * @throws SecurityException  if a security manager exists and its
     *                            <code>checkReadAccess</code> method
     *                            denies read access to the zip file
	 *  @see ScanJar#scanPropertyFileInJarFolder
     */
    public static final Properties scanPropertyFileInJarFile(String jarFilename, String propFileName) throws IOException {
        if (jarFilename == null) {
            throw new IllegalArgumentException("invalid parameter given as folder name");
        }
        if (propFileName == null) {
            throw new IllegalArgumentException("invalid parameter given as property filename");
        }
        JarFile jarFile = new JarFile(jarFilename);
        try {
            return getProperties(jarFile, propFileName);
        } finally {
            jarFile.close();
        }
    }

    /**
     * This method loads a given properties file from a jar file.
     *
     * @param jarFile - a jar file to be looked for properties.
     * @param propFileName - Name of the properties to found (regarding to the jar).
     * @return the Properties loaded from the entry, or null if the jar has no such entry.
     * @throws IOException        if any I/O error occurs.
     * @throws SecurityException  if a security manager exists and its
     *                            <code>checkReadAccess</code> method
     *                            denies read access to the zip file
	 *  @see ScanJar#scanPropertyFileInJarFolder
     */
    public static final Properties scanPropertyFileInJarFile(JarFile jarFile, String propFileName) throws IOException {
        if (jarFile == null) {
            throw new IllegalArgumentException("invalid parameter given as jar file");
        }
        if (propFileName == null) {
            throw new IllegalArgumentException("invalid parameter given as property filename");
        }
        
        return getProperties(jarFile, propFileName);
    }

    /**
     * This method scans the files in the given jar directory and obtains the properties found in < a HREF="java/util/jar/Jar:JarFile">Jar</A>
     *
     * @param jarPathname   - folder where jars have to be scanned for properties.
     * @param propFileName   - Name of the properties to found (regarding to the jar).
     * @return a HashMap with the jar file as keys, and the properties set (part of the corresponding jar file).
     * @throws FileNotFoundException        If the directory was not found.
     *
     * @throws SecurityException  if a security manager exists and its
     *                            <code>checkReadAccess</code> method
     *                            denies read access to the zip file
     */
    public static final Map<JarFile, Properties> scanPropertyFileInJarFolder(String jarPathname, String propFileName) throws FileNotFoundException {
        if (jarPathname == null) {
            throw new IllegalArgumentException("invalid parameter given as folder name");
        }
        if (propFileName == null) {
            throw new IllegalArgumentException("invalid parameter given as property filename");
        }
        // Only direct children are listed. Subdirectories and non-jar files fail to open as
        // JarFile and are skipped below.
        String[] filesInDir = listFilesInDir(jarPathname);

        Map<JarFile, Properties> propsForJar = new HashMap<JarFile, Properties>();
        JarFile jarFile;
        String fileName;
        int nbFiles = filesInDir.length;
        // Each file has its own try, so one unreadable file does not stop the scan. IOException is
        // dropped silently, SecurityException is printed, and jars without the entry are left out
        // of the map.
        for (int i = 0; i < nbFiles; i++) {
            try {       
                // list() returns bare names, so the folder path is joined back on.
                fileName = jarPathname + File.separator + filesInDir[i];
                jarFile = new JarFile(fileName);
                Properties props = null;
                try {
                    props = scanPropertyFileInJarFile(jarFile, propFileName);
                } finally {
                    if (props == null) {
                        jarFile.close();
                    }
                }
                if (props != null) {
                    propsForJar.put(jarFile, props);
                }
	        } catch (IOException ioex) {
				/*
				 * File is not a valid jar file.
				 */
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        } 

        return propsForJar;
    }

    /**
     * Returns the names of the files in the directory.
     *
     * @param pathname to the directory to search
     * @return a String array with the file names
     * @throws FileNotFoundException if pathname is not a directory
     */
    private static final String[] listFilesInDir(String pathname) throws FileNotFoundException {
		if (pathname == null) {
			throw new IllegalArgumentException("argument pathname is null");
		}

		File dirFile = new File(pathname);
		if (! dirFile.isDirectory()) {
			throw new FileNotFoundException("argument " + pathname +
					" is not a valid directory.");
		}

		// Bare file names, not paths, in no guaranteed order.
		return dirFile.list();
	}

    /**
     * Return the properties found in the Properties found in the current jar file.
     * 
     * @param jarFile - a jar file to be looked for properties.
     * @param propFileName - Name of the properties to found (regarding to the jar).
     * @return a Properties object, or null if the entry does not exist.
     * @throws IOException        if any I/O error occurs.
     */
    private static final Properties getProperties(JarFile jarFile, String propFileName) throws IOException {
        // propFileName must be the exact entry path inside the jar, using '/' separators, for
        // example "META-INF/x.properties".
        ZipEntry entry = jarFile.getEntry(propFileName);
        if (entry == null) {
            return null;
        }
        Properties props = new Properties();
        // Properties.load(InputStream) decodes the content as ISO 8859-1.
        InputStream in = jarFile.getInputStream(entry);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }
    
    /**
	 * Scan JAR file for the resource/file has a name ends with a given suffix
	 * Suffixed-file could be retrieved from filter method.
	 * 
	 * 
	 * @param jarFileName -
	 *            jarFileName to be looked for properties.
	 * @param resourceSuffix -
	 *            Name of the properties to found (regarding to the jar).
	 * @return a List with the entry names found in JAR.
	 * @throws IOException -
	 *             if any I/O error occurs.
	 * @throws SecurityException -
	 *             if a security manager exists and its
	 *             <code>checkReadAccess</code> method denies read access to
	 *             the zip file
	 * @see ScanJar#scanPropertyFileInJarFolder
	 */
	public static List<String> scanEntryInJarFile(String jarFileName, String resourceSuffix) throws IOException {
		// The cast selects the Object overload. A bare null would be ambiguous between the String
		// and FileUsable overloads and would not compile.
		return scanEntryInJarFile(jarFileName, (Object) null, resourceSuffix);
	}
	
	/**
	 * Scan JAR file for the resource/file containing an given expression.
	 * Suffixed-file could be retrieved from filter method.
	 * 
	 * 
	 * @param jarFileName -
	 *            jarFileName to be looked for properties.
	 * @param packageFilter -
	 *            expression the entry names must contain.
	 * @param resourceSuffix -
	 *            suffix the entry names must end with.
	 * @return a List with the file paths found in JAR.
	 * @throws IOException
	 *             if any I/O error occurs.
	 * @throws SecurityException
	 *             if a security manager exists and its
	 *             <code>checkReadAccess</code> method denies read access to
	 *             the zip file
	 */
	public static List<String> scanEntryInJarFile(String jarFileName, String packageFilter, String resourceSuffix) throws IOException {
		// Without the cast, a String argument would resolve to this same overload and recurse.
		return scanEntryInJarFile(jarFileName, (Object) packageFilter, resourceSuffix);
	}
	
	/**
	 * Scan JAR file for the resource/file has a name ends with a given suffix
	 * and passes matching entries to the given file handler.
	 * 
	 * @param jarFileName -
	 *            jarFileName to be looked for properties.
	 * @param f -
	 *            File handler able to use the where resources are retrieved.
	 * @param resourceSuffix -
	 *            Name of the properties to found (regarding to the jar).
	 * @return an empty List, matching entries are given to the handler.
	 * @throws IOException
	 *             if any I/O error occurs.
	 * @throws SecurityException if a security manager exists and its
	 *             <code>checkReadAccess</code> method denies read access to
	 *             the zip file
	 */
	public static List<String> scanEntryInJarFile(String jarFileName, FileUsable f, String resourceSuffix) throws IOException {
		// The cast routes to the dispatcher below rather than back to this method.
		return scanEntryInJarFile(jarFileName, (Object) f, resourceSuffix);
	}

	/**
	 * @param jarFileName
	 * @param filter a String package filter or a FileUsable handler, may be null
	 * @param resourceSuffix
	 * @return the matching entry names, unless a FileUsable handler was given
	 * @throws IOException
	 */
	protected static List<String> scanEntryInJarFile(String jarFileName, Object filter, String resourceSuffix) throws IOException {
		
		List<String> resNames = new ArrayList<String>();
		String packageFilter = null;
		FileUsable fUsage = null;

		if (null == jarFileName) {
			throw new IllegalArgumentException("invalid parameter given as folder name");
		}
		
		// The filter is either a package filter or a handler, never both. Null means no package
		// filter and names are collected in the list.
		if (null != filter) {
			if (filter instanceof String) {
				packageFilter = (String)filter;
			} else  if (filter instanceof FileUsable) {
				fUsage = (FileUsable)filter;
			} else {
				throw new IllegalArgumentException("invalid parameter given as filter");
			}
		}
		
		JarFile jarFile = new JarFile(jarFileName);
		try {
		Enumeration<? extends ZipEntry> enumEntries = jarFile.entries();
		ZipEntry entry = null;
		String entryName = null;
		while (enumEntries.hasMoreElements())
		{
			entry = enumEntries.nextElement();
			entryName = entry.getName();
			// A null suffix matches every entry. The package filter is a plain substring test on
			// entry names, which use '/'. "com/foo" matches "lib/com/foo/x.xml", but "com.foo"
			// does not.
			if (((resourceSuffix == null) || (StringUtil.endsWith(true, entryName, resourceSuffix)))
				&& ((packageFilter == null) || (entryName.indexOf(packageFilter) >= 0))) {
				// With a handler, names go only to the handler, and the returned list stays empty.
				if (fUsage != null) {
					fUsage.useFile(entryName);
				} else {
					resNames.add(entry.getName());
				}
			}
		}
		return resNames;
		} finally {
			jarFile.close();
		}
	}
	
	/**
	 * This method will search in specified jar file some properties File with
	 * fileName and return the corresponding properties.
	 * 
	 * @param jarFileName
	 *            the jar remote name.
	 * @param fileName
	 *            the fileName to search.
	 * @return a List of Properties matching fileName in jarFileName if found and
	 *         contained in < a
	 *         HREF="java/util/jar/Jar:JarFile">Jars</A>.
	 * @throws IOException
	 */
	public static List<Properties> getPropertyFileInJarFile(String jarFileName, String fileName) throws IOException {

		// fileName is passed as a suffix, so every entry ending with it matches. "app.properties"
		// matches both "a/app.properties" and "b/myapp.properties". The result holds one
		// Properties per match, in entry order. Since each name comes from the jar itself, none is
		// null.
		List<String> list = ScanJar.scanEntryInJarFile(jarFileName, fileName);
		Iterator<String> i = list.iterator();
		String filePath;
		JarFile file = new JarFile(jarFileName);
		Properties props = null;
		List<Properties> allProps = new ArrayList<Properties>();
		try {
		while (i.hasNext()) {
			filePath = i.next();
			props = getProperties(file, filePath);
			allProps.add(props);
		}
		} finally {
			file.close();
		}
		return allProps;
	}

}
