package com.dalrolia.common.core.util.property;

import com.dalrolia.common.core.bytecode.ClassUtil;
import com.dalrolia.common.core.util.ResLoader;
import com.dalrolia.common.core.util.file.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Util class to load and store Properties in files.
 */
public class FilePropertyUtil {

    /**
     * Log
     */
    private static final Log log = LogFactory.getLog(FilePropertyUtil.class);

    /**
     * The package path name for the default property file
     */
    public static final String COMMON_CORE_PROPERTY_PATH = "data";

    /**
     * The name of the default property file of this module
     */
    public static final String COMMON_CORE_PROPERTY_FILE = "CommonCore.properties";

    /**
     * The properties loaded from the common file
     */
    private static Properties props = null;

    /**
     * Gets the specified property of the default property file of this module
     *
     * @param propName
     *          The name of the property
     * @return The value of the property
     */
    public static synchronized String getCommonCoreProperty(String propName) {
        // The synchronized methods serialise the lazy load and every access to the shared cache.
        if(propName == null) throw new IllegalArgumentException("'propName' should not be null");
        // The first call loads the file. A missing or unreadable file is cached as an empty set
        // and is not read again.
        if(props == null){
            props = getCommonCoreProperties();
        }
        if(props == null){
            return null;
        }
        return props.getProperty(propName);
    }

   /**
    * Sets the specified property of the default property file of this module
    *
    * @param propName
    *          The name of the property
    * @param value
    *          The value of the property
    */
   public static synchronized void setCommonCoreProperty(String propName, String value) {
       if(propName == null) throw new IllegalArgumentException("'propName' should not be null");
       if(value == null) throw new IllegalArgumentException("'value' should not be null");
       if(props == null){
           props = getCommonCoreProperties();
       }
       if(props == null){
           return;
       }
       // Only the cached set changes; nothing here writes it back to the file.
       props.put(propName, value);
   }

    /**
     * Loads and return the properties loaded from the common properties file.
     *
     * @return
     *          the properties loaded from the common properties file
     */
    private static Properties getCommonCoreProperties(){
        // This method is not synchronized itself, so callers must hold the class lock, as both
        // public callers do.
        if(props == null){
            props = getProperties(COMMON_CORE_PROPERTY_PATH, COMMON_CORE_PROPERTY_FILE);
        }
        return props;
    }

    /**
     * Loads and returns the properties loaded from the specified file.
     *
     * @param path
     *          the name of the path package containing the file (the file is in a sub directory of the package)
     * @param fileName
     *          the name of the property file
     * @return
     *          the loaded properties
     */
    public static Properties getProperties(String path, String fileName) {
        if(path == null) throw new IllegalArgumentException("'path' Name should not be null");
        if(fileName == null) throw new IllegalArgumentException("'fileName' Name should not be null");
        return getProperties(path, fileName, null);
    }

    /**
     * Loads and returns the properties loaded from the specified resource.
     *
     * @param loader
     *          the class used to locate the resource
     * @param resourceName
     *          the name of the property resource
     * @return
     *          the loaded properties
     */
    public static Properties getProperties( Class<?> loader, String resourceName) {
        if(resourceName == null) throw new IllegalArgumentException("'resourceName' Name should not be null");
        return getProperties(null, resourceName, loader);
    }

    /**
     * Loads and returns the properties loaded from the specified resource.
     * @param path
     *          the name of the path package containing the file (null if the file is a direct resource)
     * @param fileName
     *          the name of the property resource
     * @param loader
     *          the file loader
     * @return
     *          the loaded properties
     */
    protected static Properties getProperties(
            String path, String fileName, Class<?> loader) {
        // This local set shadows the static cache, which is assigned only by the callers.
        Properties props = new Properties();
        InputStream is = null;
        String resourceName = "";
        try {
            if (loader == null) {
                // File mode: the name comes from makeValidPathName joined with
                // FileUtilities.DIRSEP and the file name.
                resourceName = FileUtilities.makeValidPathName(path) + FileUtilities.DIRSEP + fileName;
                is = new FileInputStream(new File(resourceName));
            } else {
                resourceName = fileName;
                // Resource mode: a resource that cannot be found yields an empty set rather than
                // an error.
                URL url = ResLoader.get(loader, resourceName);
                if( url == null){
                    log.debug("Cannot find property file : '" + resourceName + "' with loader" + ClassUtil.getShortClassName(loader));
                    return props;
                }
                // Read through the URL, so a resource inside a jar is found as well as a file.
                is = url.openStream();
            }
            // If loading fails partway, the entries read so far are still returned.
            props.load(is);
            is.close();
        } catch(IOException e) {
            // Failures are logged only at debug level, and the caller gets an empty or partial
            // set.
            log.debug("Cannot find property file : '" + resourceName + "'");
        } finally {
            try {
                if(is != null){
                    is.close();
                }
            } catch(IOException e) {
                log.debug("Cannot close property file : '" + resourceName + "'");
            }
        }
        return props;
    }

    /**
     * Stores properties at the specified path.
     *
     * @param props
     *          the properties to store
     * @param path
     *          the name of the path package containing the file (the file will be in a sub directory of the package)
     * @param fileName
     *          the name of the property file
     */
    public static void saveProperties(Properties props,
            String path, String fileName, String header) {
        OutputStream os = null;
        String resourceName = "";
        try {
            resourceName = FileUtilities.makeValidPathName(path) + FileUtilities.DIRSEP + fileName;
            // An existing file is replaced. Write errors are logged and rethrown as an unchecked
            // exception, so callers can tell whether the save succeeded.
            os = new FileOutputStream(new File(resourceName));
            FileProperty.store(props, os, header);
            os.close();
        } catch(IOException e) {
           log.error("Cannot open or write in property file : '" + resourceName + "'");
           throw new RuntimeException("Cannot open or write in property file : '" + resourceName + "'", e);
        } finally {
            try {
                if(os != null){
                    os.close();
                }
            } catch(IOException e) {
               log.error("Cannot close property file : '" + resourceName + "'");
            }
        }
    }
}
