/*
 * Turns a Java source string into a live object: the source is written to a .java file under a
 * per-instance output directory, compiled with the in-process javac entry point against the
 * current dynamic class path, then loaded and instantiated through a FileClassLoader.
 * GenSourceFile scrapes the package and public class name from the text and stores them, with the
 * derived class name, package path and class directory, in instance fields. compileJavaSource must
 * therefore run before the no-argument loadClass, which reads path and className. clear() resets
 * those fields but keeps path and the loader.
 */
package com.dalrolia.common.core.bytecode;

import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.util.file.FileUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 *  This Class is used to generate a Class from a Java Source File
 */
public class ClassGenerator {

    /** Logger */
    private static final Log log = LogFactory.getLog(ClassGenerator.class);

    /** copyright written into the java source file generated */
    private static final String copyright = "/*\n"
            + " * Copyright (c) 2004 by Acme Corp\n"
            + " * All brand or product names are trademarks or registered trademarks\n"
            + " * of their respective holders.\n"
            + " * This document and the software described in this document are the property\n"
            + " * of Acme Corp and are protected as Acme Corp trade secrets.\n"
            + " * No part of this work may be reproduced or disseminated in any form or \n"
            + " * by any means, without the prior written permission of Acme Corp.\n" + " */\n";

    /**
     * Public class name scraped from the source, for example "Foo"; set by GenSourceFile.
     */
    private String shortClassName = null;

    /**
     * Root output directory, fixed by the constructor; it is both the javac -d target and the root
     * used by loadClass().
     */
    private String path = null;

    /**
     * Fully qualified name, for example "a.b.Foo", or just the short name when the source has no
     * package.
     */
    private String className = null;

    /**
     * Directory holding this class's .java and .class files: path plus the package subdirectory.
     */
    private String classPath = null;

    private String packageName = null;

    /**
     * Package name with dots replaced by FileUtilities.DIRSEP, for example "a.b" becomes "a"
     * DIRSEP "b"; empty when there is no package.
     */
    private String packagePath = null;

    private String javaFileName = null;

    /**
     * Created once per instance and reused by every loadClass call.
     */
    FileClassLoader classLoader = null;

    public ClassGenerator() {
        this(null);
    }

    /**
     * A null subdirectory falls back to "generatedClasses" under FileUtilities.USERDIR.
     */
    public ClassGenerator(String classSubDirectory) {
        if (classSubDirectory != null) {
            path = FileUtilities.createSubDirectory(FileUtilities.USERDIR, classSubDirectory);
        } else {
            path = FileUtilities.createSubDirectory(FileUtilities.USERDIR, "generatedClasses");
        }
        classLoader = new FileClassLoader();
        clear();
    }

    public void clear() {
        shortClassName = null;
        className = null;
        classPath = null;
        packageName = null;
        packagePath = null;
        javaFileName = null;
    }

    public void cleanPath() {
        if (path != null) {
            FileUtilities.removeAllFilesFrom(path);
        }
    }

    /**
     * Finds the first "package" and, if the next character is not a space or tab, recurses on the
     * rest. For "// packaged\npackage a.b;" the first hit is followed by 'd', so it retries and
     * returns "a.b". Returns "" when the word is absent and null when only delimiters follow.
     */
    public String getPackageName(String javaSource) {
        String buffer = javaSource;

        int pos = buffer.indexOf("package");
        if (pos < 0)
            return "";
        buffer = buffer.substring(pos + "package".length());
        char c = buffer.charAt(0);
        if (!(c == ' ') && !(c == '\t')) {
            return getPackageName(buffer);
        }
        StringTokenizer t = new StringTokenizer(buffer, " ;\t\r\n");
        if (!t.hasMoreTokens()) {
            return null;
        }
        return t.nextToken();
    }

    /**
     * Same scan as getPackageName, but both "public" and the following "class" must be followed by
     * a space or tab. The tokenizer stops at whitespace, '{' or '<', so "public class Foo<T> {"
     * yields "Foo".
     */
    public String getPublicClassName(String javaSource) {
        String buffer = javaSource;

        int pos = buffer.indexOf("public");
        if (pos < 0)
            return null;
        buffer = buffer.substring(pos + "public".length());
        char c = buffer.charAt(0);
        if (!(c == ' ') && !(c == '\t')) {
            return getPublicClassName(buffer);
        }
        pos = buffer.indexOf("class");
        if (pos < 0)
            return null;
        buffer = buffer.substring(pos + "class".length());
        c = buffer.charAt(0);
        if (!(c == ' ') && !(c == '\t')) {
            return getPublicClassName(buffer);
        }

        StringTokenizer t = new StringTokenizer(buffer, " \t\r\n{<");
        if (!t.hasMoreTokens()) {
            return null;
        }
        return t.nextToken();
    }

    /**
     * Returns null when no public class is found or the file cannot be created. An existing file
     * is returned unchanged, so its content is not replaced by the new source.
     */
    public String GenSourceFile(String javaSource) throws IOException {

        packageName = getPackageName(javaSource);
        shortClassName = getPublicClassName(javaSource);

        if (shortClassName == null) {
            return null;
        }

        className = null;
        classPath = null;
        packagePath = null;

        // Without a package the class sits directly in path, which matches where javac -d writes
        // it.
        if (packageName.length() == 0) {
            className = shortClassName;
            packagePath = "";
            classPath = path;
        } else {
            className = packageName + "." + shortClassName;
            packagePath = StringUtil.replaceAll(packageName, ".", FileUtilities.DIRSEP);
            classPath = FileUtilities.createSubDirectory(path, packagePath);
        }

        File file = new File(classPath, shortClassName + ".java");

        if (file.exists()) {
            return file.getPath();
        }

        if (!file.createNewFile()) {
            return null;
        }

        // Removed when the JVM exits, so generated sources do not outlive the process.
        file.deleteOnExit();

        String javaFile = file.getPath();

        PrintWriter out = new PrintWriter(new FileOutputStream(file));

        // The file starts with a fixed header comment, the file path and the creation time,
        // followed by the source verbatim.
        out.println(copyright + "//");
        out.println("// file name : " + javaFile);
        out.println("// Source automatically created on : " + new java.util.Date());
        out.println("//");

        out.println(javaSource);

        out.flush();
        out.close();
        return javaFile;
    }

    /**
     * Returns true without compiling when a readable .class already exists in classPath. Errors
     * are logged, and false is returned.
     */
    public boolean compileJavaSource(String source) throws MalformedURLException {

        javaFileName = null;
        try {
            javaFileName = GenSourceFile(source);
        } catch (IOException ex) {
            log.error(ex.toString());
            return false;
        }
        if (javaFileName == null)
            return false;

        File f = new File(classPath, shortClassName + ".class");

        if (!f.exists() || !f.isFile() || !f.canRead()) {
            PrintStream sysOut = System.out;
            ByteArrayOutputStream baOut = new ByteArrayOutputStream();

            // Compiler output is captured by swapping the process-wide System.out and System.err
            // for in-memory buffers.
            System.setOut(new java.io.PrintStream(baOut));
            PrintStream sysErr = System.err;
            ByteArrayOutputStream baErr = new ByteArrayOutputStream();

            System.setErr(new java.io.PrintStream(baErr));

            String currentClassPath = DynamicClassPath.getClassPathAsString();
            // With -d path, javac writes the class into package subdirectories of path, which
            // equals classPath, so the existence check above finds it on later calls.
            String args[] = new String[] { "-classpath", currentClassPath, "-d", path, javaFileName };

            int status;
            try {
                status = com.sun.tools.javac.Main.compile(args);
            } finally {
                System.setOut(sysOut);
                System.setErr(sysErr);
            }

            String msg = "stdout:\n" + baOut.toString() + "\n";

            msg += "stderr:\n" + baErr.toString() + "\n";

            if (status == 0) {
                f = new File(classPath, shortClassName + ".class");
                f.deleteOnExit();
                return true;
            } else {

                // Exit codes 1 to 4 get labelled error logs, and any other nonzero code is logged
                // as a warning. Every nonzero code ends in false.
                switch (status) {
                case 1:
                    log.error("Compile status: ERROR\n" + msg);
                    break;
                case 2:
                    log.error("Compile status: CMDERR\n" + msg);
                    break;
                case 3:
                    log.error("Compile status: SYSERR\n" + msg);
                    break;
                case 4:
                    log.error("Compile status: ABNORMAL\n" + msg);
                    break;
                default:
                    log.warn("Compile status: Unknown exit status\n" + msg);
                    break;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public Object loadClass() {
        return loadClass(path, className);
    }

    /**
     * A null path uses the loader's single-argument loadClass. Otherwise the class is loaded from
     * that directory and instantiated through its no-argument constructor. Load, instantiation and
     * access failures are logged, and null is returned.
     */
    public Object loadClass(String path, String className) {
        try {
            Class<?> c = null;

            if (path == null) {
                c = classLoader.loadClass(className);
            } else {
                c = classLoader.loadClass(path, className);
            }

            if (c == null) {
                return null;
            }

            if (log.isDebugEnabled()) {
                log.debug("New Class loaded : " + StringUtil.printString("classPath", path)
                        + StringUtil.printString("shortClassName", className));
            }

            return c.newInstance();
        } catch (ClassNotFoundException e) {
            log.error("Cannot Load Class : " + StringUtil.printString("classPath", path)
                    + StringUtil.printString("shortClassName", className));
        } catch (InstantiationException e1) {
            log.error("Cannot intantiate class : " + StringUtil.printString("classPath", path)
                    + StringUtil.printString("shortClassName", className));
        } catch (IllegalAccessException e1) {
            log.error("Illegal Acces class : " + StringUtil.printString("classPath", path)
                    + StringUtil.printString("shortClassName", className));
        }
        return null;
    }

    public FileClassLoader getClassLoader() {
        return classLoader;
    }

    public String getClassName() {
        return className;
    }

    public String getClassPath() {
        return classPath;
    }

    public String getJavaFileName() {
        return javaFileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public String getPath() {
        return path;
    }

    public String getShortClassName() {
        return shortClassName;
    }

}
