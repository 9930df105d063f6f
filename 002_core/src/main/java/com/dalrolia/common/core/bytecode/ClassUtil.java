package com.dalrolia.common.core.bytecode;

import com.dalrolia.common.core.exception.CommonCoreUncheckedException;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.util.file.FileUtilities;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Some utility methods on Class. i.e. to retreive the short class name of an
 * object, ...
 */
public class ClassUtil {

    /**
     * Returns the short classname of an object i.e. without package name ex :
     * ClassUtil.getShortClassName(new Vector()) returns &quot;Vector&quot;
     * 
     * @param o
     *            Object which we want the short classname as String
     */
    public static String getShortClassName(Object o) {
        return ClassUtil.getShortClassName(o.getClass());
    }

    /**
     * Returns the classname of a Class object without the package name ex :
     * ClassUtil.getShortClassName(Vector.class) returns &quot;Vector&quot;
     * 
     * @param c
     *            Class object which we want the short classname as String
     */
    public static String getShortClassName(Class<?> c) {
        // Only the package prefix is cut, so a nested class keeps its outer name:
        // "java.util.Map$Entry" gives "Map$Entry".
        String name = c.getName();
        int index = name.lastIndexOf('.');
        if (index != -1) {
            name = name.substring(index + 1, name.length());
        }
        return name;
    }

    /**
     * Returns the short package name of the class of an object <br>
     * 
     * ex : ClassUtil.getShortPackageName(new LoginService()) returns
     * &quot;accessManager&quot;
     * 
     * @param o
     *            Object which we want the short package name as String
     */
    public static String getShortPackageName(Object o) {
        return ClassUtil.getShortPackageName(o.getClass());
    }

    /**
     * Returns the short package name of a class object <br>
     * 
     * ex : ClassUtil.getShortPackageName(LoginService.class) returns
     * &quot;accessManager&quot;
     * 
     * @param c
     *            Class object which we want the package name as String
     */
    public static String getShortPackageName(Class<?> c) {
        return ClassUtil.getShortPackageName(c.getPackage());
    }

    /**
     * Returns the short package name of a package object <br>
     * 
     * ex : ClassUtil.getShortPackageName(LoginService.class.getPackage()) returns
     * &quot;accessManager&quot;
     * 
     * @param p
     *            Package object which we want the package name as String
     */
    public static String getShortPackageName(Package p) {
        // Keeps the last segment: "java.util.concurrent" gives "concurrent". A name without dots
        // is returned whole.
        String name = p.getName();
        int index = name.lastIndexOf('.');
        if (index != -1) {
            name = name.substring(index + 1, name.length());
        }
        return name;
    }

    /**
     * Tests whether the file name ends with '.java'
     * 
     * @param fileName
     *            String file name that could end with '.java'
     * @return true if this file a java file (i.e. ends with '.java'), false
     *         otherwise
     */
    public static boolean isJavaFile(String fileName) {
        return StringUtil.endsWith(true, fileName, ".java");

    }

    /**
     * Tests whether the file name ends with '.class'
     * 
     * @param fileName
     *            String file name that could end with '.class'
     * @return true if this file a class file (i.e. ends with '.class'), false
     *         otherwise
     */
    public static boolean isClassFile(String fileName) {
        return StringUtil.endsWith(true, fileName, ".class");

    }

    /**
     * Converts a file name relative to the source directory into a class name.
     * The relative path is kept as package name
     * 
     * @param fileName
     *            String file name
     * @return String full class name of the file i.e. including package name
     */
    public static String fileNameToClassName(String fileName) {
        String className;

        // Example: "a/b/Foo.java" gives "a.b.Foo". Both the platform separator and "/" are
        // replaced, so either form is accepted. Other names keep their extension, so "Foo.class"
        // stays "Foo.class".
        if (isJavaFile(fileName)) {
            className = fileName.substring(0, fileName.length() - ".java".length());
        } else {
            className = fileName;
        }
        className = StringUtil.replaceAll(className, FileUtilities.DIRSEP, ".");
        className = StringUtil.replaceAll(className, "/", ".");

        return className;
    }

    /**
     * recursive method: For effective performance if there is a java file in a
     * directory we don't look in sub-directories
     */
    private static void findRootClassesRecurs(String sourceDirectory, String currentDirectory,
            ArrayList<Class<?>> rootClasses) {
        Class<?> theClass = null;

        File dir = new File(currentDirectory);
        File dirContent[] = dir.listFiles();
        if (dirContent == null) {
            return;
        }
        ArrayList<String> directoryList = new ArrayList<String>();

        for (int i = 0; i < dirContent.length; i++) {
            String shortFileName = dirContent[i].getName();
            if (dirContent[i].isDirectory()) {
                // CVS directories are never searched.
                if (!shortFileName.equals("CVS")) {
                    String subDirectory = currentDirectory + FileUtilities.DIRSEP + shortFileName;
                    directoryList.add(subDirectory);
                }
            } else if (dirContent[i].isFile()) {
                if (isJavaFile(shortFileName)) {
                    String fileName = currentDirectory + FileUtilities.DIRSEP + shortFileName;
                    // Truncate the classFileName so that we keep only the
                    // relative
                    // path name.
                    // So substring starts +1 farther then the length of the
                    // sourceDir
                    String classFileName = fileName.substring(sourceDirectory.length() + 1);
                    String className = ClassUtil.fileNameToClassName(classFileName);
                    try {
                        // Loaded with ClassUtil's own class loader, so the compiled classes must
                        // be on the class path. Classes that fail to load are reported and
                        // skipped, and the scan goes on.
                        theClass = Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        System.out.println("Can't load class '" + className + "'. (Check the classpath): " + e.getMessage());
                        continue;
                    } catch (NoClassDefFoundError e) {
                        System.out.println("Can't load class '" + className + "'. (Check the classpath): " + e.getMessage());
                        continue;
                    }

                    // The first class that loads ends the scan of this directory: its later files
                    // and all its subdirectories are not visited.
                    rootClasses.add(theClass);
                    return;
                }
            }
        }

        // Subdirectories are searched only when no class of this directory loaded, depth first in
        // listing order.
        while (directoryList.size() > 0) {
            String subDirectory = directoryList.remove(0);
            findRootClassesRecurs(sourceDirectory, subDirectory, rootClasses);
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // Compute the root classes from the source directory.
    // //////////////////////////////////////////////////////////////////////////
    public static Class<?>[] findRootClassesInSourceDir(String sourceDirectory) {
        // Yields at most one class per directory, taken from the topmost directories that hold a
        // loadable Java source.
        ArrayList<Class<?>> rootClasses = new ArrayList<Class<?>>();
        ClassUtil.findRootClassesRecurs(sourceDirectory, sourceDirectory, rootClasses);
        return (Class<?>[]) rootClasses.toArray(new Class[rootClasses.size()]);
    }

    public static String getStackTrace(Throwable aThrowable) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }

    public static Object getFieldValue(Object obj, String fieldName) {
        Field field = null;
        Object value = null;
        try {
            // Only fields declared by the object's own class are found, not inherited ones. Any
            // failure is rethrown as a CommonCoreUncheckedException.
            field = obj.getClass().getDeclaredField(fieldName);
            if (!field.isAccessible())
                field.setAccessible(true);
            value = field.get(obj);
            return value;
        } catch (Exception e) {
            throw new CommonCoreUncheckedException(e);
        }
    }

    public static void setFieldValue(Object obj, String fieldName, Object value) {
        Field field = null;
        try {
            field = obj.getClass().getDeclaredField(fieldName);
            if (!field.isAccessible())
                field.setAccessible(true);
            // A null value fails here and is wrapped like any other error. Primitive fields are
            // rejected too, since int.class is not assignable from Integer.class.
            if (!field.getType().isAssignableFrom(value.getClass())) {
                String message = "Can't assign '" + fieldName + "' with '" + ClassUtil.getShortClassName(value) + "'";
                throw new CommonCoreUncheckedException(message);
            }
            field.set(obj, value);
            return;
        } catch (Exception e) {
            throw new CommonCoreUncheckedException(e);
        }
    }

    public static Map<String, String> getManifestInformation(Class<?> clazz) {
        String tmp = "";
        // Each entry falls back to "???" when the package or its manifest attribute is missing.
        Map<String, String> info = new HashMap<String, String>();
        Package p = clazz.getPackage();

        if (p == null) {
            info.put("Title", "???");
            info.put("Version", "???");
            info.put("Vendor", "???");
            return info;
        }

        tmp = p.getImplementationTitle();
        info.put("Title", tmp != null ? tmp : "???");

        tmp = p.getImplementationVersion();
        info.put("Version", tmp != null ? tmp : "???");

        tmp = p.getImplementationVendor();
        info.put("Vendor", tmp != null ? tmp : "???");

        return info;
    }

    public static String getManifestImplementationVersion(Class<?> clazz) {
        Package p = clazz.getPackage();

        if (p == null) {
            return "???";
        }
        
        // Unlike getManifestInformation, this returns null, not "???", when the package has no
        // implementation version.
        return p.getImplementationVersion();
    }
}
