package com.dalrolia.common.core.boot;

import com.dalrolia.common.core.bytecode.DynamicClassPath;
import com.dalrolia.common.core.exception.CommonCoreUncheckedException;
import com.dalrolia.common.core.util.file.FileFinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.ConstructorUtils;

/**
 * ApplicationBoot -- main class to use to set the CLASSPATH for use with the application launchers
 * 
 */
public class ApplicationBoot {

    /**
     * We define a subset of the whitespace chars here (some are missing like "\b")
     */
    private final static String whiteSpaceChars = " \t\r\n\f";

    /**
     * contains the paths and filenames for the class path entries (Unique values only)
     */
    private Set<String> classPathSet = null;

    /**
     * The definition of the class path may contain some badly defined path or file names, this member can be used to
     * check the resulting errors
     */
    private List<String> errors = null;

    /**
     * The application context must be used to pass information between classes
     */
    private ApplicationContext applCtx = null;

    /**
     * The list of files from product_jar_files.txt to be searched
     */
    private List<String> jarNames = new ArrayList<String>();

    /**
     * ApplicationBoot constructor
     * 
     * @param args
     *            the command line arguments, may have (-v for verbose)
     */
    public ApplicationBoot(String[] args) {
        this(args, null);
    }

    /**
     * ApplicationBoot constructor
     * 
     * @param args
     *            the command line arguments, may contain (-v for verbose, -l for log file)
     * @param logDir
     *            name to use for the log directory. If null, use default = "log"
     */
    public ApplicationBoot(String[] args, String logDir) {
        // The set drops duplicates, but only exact string matches. It keeps no insertion order, so
        // the added entries are later traced in no fixed order.
        classPathSet = new HashSet<String>();

        applCtx = new ApplicationContext();

        // Must run before setLogDir, which builds the log path from the install dir. "." is
        // expanded to the user.dir property, so with user.dir /opt/app the log dir becomes
        // /opt/app/log.
        applCtx.setInstallDir(".");
        if (logDir == null || logDir.length() == 0) {
            applCtx.setLogDir("log");
        } else {
            applCtx.setLogDir(logDir);
        }

        // Runs after setLogDir, so -l sends messages to a start.tmp path that is already set.
        // Messages from creating the log dir reach the console only.
        checkCommandLine(args);

        // Read last so that its errors honor -v and -l. The path is relative and resolves against
        // the process working directory, not the install dir.
        loadProductJarVersions("lib/product_jar_files.txt");
    }

    /**
     * Called to check for options from the command line
     * 
     * @param args
     *            the command line arguments
     * @return true if args have been parsed ok
     */
    public boolean checkCommandLine(String[] args) {
        // A null array means no options. Arguments other than -v and -l are ignored, so the method
        // returns true in every case.
        if (args == null) {
            return true;
        }
        for (int i = 0; i < args.length; i++) {
            String currentArg = args[i].toLowerCase();
            if (currentArg.equalsIgnoreCase("-v")) {
                applCtx.getTrace().setVerboseOption(true);
            } else if (currentArg.equalsIgnoreCase("-l")) {
                // log all messages in start.log file
                applCtx.getTrace().setLogOption(true);
            }
        }

        // all command line parameters have been parsed ok
        return true;
    }

    /**
     * Called to build the application launcher
     * 
     * @param launcherClassName
     *            the name of the launcher class to use, this class MUST have a constructor with an ApplicationContext
     *            parameter
     * @return the Object corresponding to the given class name and created using the ApplicationContext
     */
    public Object getApplicationLauncher(String launcherClassName) {
        // try to init a classloader
        if (!initClassLoader()) {
            // throw new exception if we cannot add files to classpath
            throw new CommonCoreUncheckedException();
        }

        // Any class path failure has already thrown before the launcher class is looked up.
        Object launcher = null;
        try {
            // create the launcher class
            Class<?> launcherClass = Class.forName(launcherClassName);

            Object arglist[] = new Object[1];
            arglist[0] = applCtx;

            Class<?> partypes[] = new Class<?>[1];
            partypes[0] = ApplicationContext.class;

            // Selects the constructor that takes one ApplicationContext. A missing constructor, a
            // load failure or an exception from the constructor is traced and then rethrown as
            // CommonCoreUncheckedException.
            launcher = ConstructorUtils.invokeConstructor(launcherClass, arglist, partypes);
        } catch (Exception ex) {
            // alert in any case, we cannot create an object
            getTrace().printError("Error while creating '" + launcherClassName + "'", ex);
            // throw new exception if we cannot build the object
            throw new CommonCoreUncheckedException();
        }

        return launcher;
    }

    /**
     * Adds the collected class path entries to the class path of the JVM.
     * 
     * @return true if the configuration was successful
     */
    public boolean initClassLoader() {
        if (classPathSet == null) {
            return true;
        }

        // An IOException is traced and the method returns false.
        try {
            // Add specific jar files to the system CLASSPATH, through the system class
            // loader
            errors = DynamicClassPath.addToClassPath(classPathSet);
        } catch (IOException e) {
            getTrace().printError("Error occured while initilizing classpath", e);
            return false;
        }
        getTrace().printMessage("Java class path : " + System.getProperty("java.class.path"));

        // errors can be badly defined paths in the CLASSPATH
        if (errors != null) {
            // Any bad entry makes the method return false, which getApplicationLauncher turns into
            // an exception.
            if (!errors.isEmpty()) {
                getTrace().printMessage("BAD FILE/PATH IN CLASSPATH : ");
                for (int i = 0; i < errors.size(); i++) {
                    getTrace().printMessage("--> " + errors.get(i));
                }
                // do not init launcher when path is bad
                return false;
            }
        }

        Iterator<String> iter = classPathSet.iterator();

        getTrace().printMessage("classes added to CLASSPATH :");

        while (iter.hasNext()) {
            String classPathEntry = iter.next();

            if (classPathEntry != null) {
                getTrace().printMessage(" added : " + classPathEntry);
            }
        }

        return true;
    }

    /**
     * Add the files of a directory to include into the classpath
     * 
     * @param rootDir
     *            the name of the directory containing the files to add to the classpath
     * @param filePrefix
     *            the filename prefix to add in the classpath, can be &quot;*&quot; for all files
     * @param fileSuffix
     *            the filename suffix to add in the classpath, can be &quot;*&quot; for all files
     */
    public void addFiles(String rootDir, String filePrefix, String fileSuffix) {
        // Prefix and suffix must not be null; pass "*" to drop either filter. Only the directory
        // name is expanded.
        String pathName = applCtx.expandPathVariables(rootDir);

        // build file name filter using file prefix and suffix, use "*" for all files
        if (filePrefix.equals("*")) {
            filePrefix = null;
        }
        if (fileSuffix.equals("*")) {
            fileSuffix = null;
        }

        List<String> dirFiles = FileFinder.getDirFiles(pathName, filePrefix, fileSuffix);
        // A null list is traced and ignored, and an empty list adds nothing without any message.
        // The message shows null where "*" was passed.
        if (dirFiles == null) {
            // trace error and continue
            String msg = "No file found in : '" + rootDir + "' prefix = " + filePrefix + "' suffix = " + fileSuffix;
            getTrace().printMessage(msg);
            return;
        }
        for (int i = 0; i < dirFiles.size(); i++) {
            String fName = dirFiles.get(i);
            if (fName != null) {
                classPathSet.add(fName);
                getTrace().printMessage("Add '" + fName + "' to classpath");
            }
        }
    }

    /**
     * Add a file to the classpath
     * 
     * @param fileName
     *            the name of the file to add
     */
    public void addFile(String fileName) {
        // The expanded name, not the given one, is stored. Only an existing regular file is
        // accepted; directories must go through addPath. A rejected name is traced, not thrown.
        String fName = applCtx.expandPathVariables(fileName);

        File f = new File(fName);
        if (!BootUtil.checkFileDirectory(f, false)) {
            String msg = "Cannot add file '" + fName + "' in classpath definition : input Param = " + fileName;
            getTrace().printMessage(msg);
            return;
        }
        classPathSet.add(fName);
        getTrace().printMessage("Add '" + fName + "' to classpath");
    }

    /**
     * Add a path to the classpath definition
     * 
     * @param path
     *            the name of the path to add
     */
    public void addPath(String path) {
        // Same rules as addFile, but only an existing directory is accepted.
        String pathName = applCtx.expandPathVariables(path);

        File f = new File(pathName);
        if (!BootUtil.checkFileDirectory(f, true)) {
            String msg = "Cannot add path '" + pathName + "' in classpath definition : input Param = " + path;
            getTrace().printMessage(msg);
            return;
        }
        classPathSet.add(pathName);
        getTrace().printMessage("Add '" + pathName + "' to classpath");
    }

    /**
     * Add file names to the classpath definition
     * 
     * @param classPath
     *            array of names of the file to include in the classpath
     */
    public void addFiles(String[] classPath) {
        // Each entry is checked and traced on its own, so one bad name does not stop the others.
        if (classPath == null) {
            return;
        }
        for (int i = 0; i < classPath.length; i++) {
            addFile(classPath[i]);
        }
    }

    /**
     * Add a list of misc paths and files from a file Name
     * 
     * @param absFileName
     *            is the absolute file name to use to get the values
     */
    public void addMiscPathsFromFile(String absFileName) {
        String pathName = applCtx.expandPathVariables(absFileName);

        File f = new File(pathName);
        // A missing input file, or one that is not a regular file, is ignored without any message.
        if (!BootUtil.checkFileDirectory(f, false)) {
            return;
        }

        try {
            BufferedReader br = new BufferedReader(new FileReader(f));
            String line;
            while ((line = br.readLine()) != null) {
                // The directory test uses the raw line, before any variable is expanded. Every
                // other line, blank ones included, goes to addFile, which expands it and accepts
                // only a regular file.
                if (BootUtil.checkFileDirectory(new File(line), true)) {
                    addPath(line);
                } else {
                    addFile(line);
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            getTrace().printMessage("Cannot add misc paths using file " + absFileName);
        } catch (IOException e1) {
            getTrace().printMessage("Error while reading file " + absFileName);
        }
    }

    /**
     * Add the name of the considered product jar files to the list of files in the JVM classpath, the version number is
     * NOT used
     * 
     * @param jarName
     *            jar file name without version number.<br>
     *            Can use * to select several files
     */
    public void addProductJars(String jarName) {
        addProductJars(jarName, null);
    }

    /**
     * Add the considered product jar files to the list of files in the JVM classpath, the version number is NOT used and
     * the jar is located in the same relative directory as <tt>fixedJarDir</tt>.
     * 
     * @param jarName
     *            jar file name without version number<br>
     *            Can use * to select several files
     * @param fixedJarDir
     *            The relative directory or subdirectory containing the selected jar files : {@code lib} or
     *            {@code lib/ext} or {@code lib/endorsed}
     */
    public void addProductJars(String jarName, String fixedJarDir) {
        // jarNames entries are compared as read from product_jar_files.txt, e.g. "foo-1.2.jar" or
        // "ext/bar-3.0.jar". Every matching entry is added, not just the first.
        boolean hasWildcard = false;

        // eliminate trailing *
        if (jarName.endsWith("*")) {
            hasWildcard = true;
            jarName = jarName.substring(0, jarName.length() - 1);
        }

        boolean oneJarFound = false;
        int i;
        for (i = 0; i < jarNames.size(); i++) {
            boolean select = false;
            String oneName = jarNames.get(i);

            // Without "*" the name must be followed by '-': "foo" matches "foo-1.2.jar" but not
            // "foobar-1.0.jar". With "foo*" both match.
            if (hasWildcard) {
                if (oneName.startsWith(jarName)) {
                    select = true;
                }
            } else {
                // match the exact value (with -)
                if (oneName.startsWith(jarName) && oneName.length() > jarName.length()
                        && oneName.charAt(jarName.length()) == '-') {
                    select = true;
                }
            }

            if (select) {
                String fName = "";

                // if fixedJarDir is not null, get the real jar name
                if (fixedJarDir != null) {
                    // get real file name, without the subdir ext or endorsed
                    int separatorIndex = oneName.indexOf('/');
                    // Text up to the first '/' is dropped: "ext/bar-3.0.jar" with fixedJarDir
                    // "lib/endorsed" gives <install dir>/lib/endorsed/bar-3.0.jar. An entry with
                    // no '/' leaves fName empty, which addFile rejects and traces.
                    if (separatorIndex != -1) {
                        String oneJarName = oneName.substring(separatorIndex + 1);

                        fName = applCtx.getInstallDir() + "/" + fixedJarDir + "/" + oneJarName;
                    }
                } else {
                    // default jar dir
                    fName = applCtx.getInstallDir() + "/lib/" + oneName;
                }

                // addFile's expansion turns '/' into the platform separator. A file that does not
                // exist is only traced.
                addFile(fName);

                oneJarFound = true;
            }
        }
        // Also reached for every jar when product_jar_files.txt could not be read, since jarNames
        // is then empty.
        if (!oneJarFound) {
            String msg = "Jar '" + jarName + "' not found in product jars.";
            getTrace().printMessage(msg);
            return;
        }

        return;
    }

    /**
     * Read the given file to extract the names of the product jar files
     * 
     * @param fileName
     *            the name of the file to load
     */
    private void loadProductJarVersions(String fileName) {
        InputStream is = null;
        BufferedReader in = null;

        // A missing or unreadable file is traced and leaves jarNames empty or partial; the
        // constructor still completes.
        try {
            is = new FileInputStream(new File(fileName));
            in = new BufferedReader(new InputStreamReader(is));

            // read the file to get the jar files entries
            while (true) {
                // will return null on end of file
                String line = in.readLine();
                if (line == null) {
                    break;
                }

                if (line.length() <= 0) {
                    continue;
                }

                // find start of the key portion
                int len = line.length();
                int nameStart;
                // Leading and trailing whitespace from whiteSpaceChars is trimmed, but inner
                // spaces stay: "  foo-1.0.jar \t" gives "foo-1.0.jar".
                for (nameStart = 0; nameStart < len; nameStart++) {
                    if (whiteSpaceChars.indexOf(line.charAt(nameStart)) == -1) {
                        break;
                    }
                }
                // Skip lines that are blank or are a comment. START with a #
                // or a !.
                if (nameStart == len) {
                    continue;
                }

                // Comment markers count only as the first non-blank character, as in properties
                // files.
                char firstChar = line.charAt(nameStart);
                if ((firstChar == '#') || (firstChar == '!')) {
                    continue;
                }

                // find the name
                int nameEnd;
                for (nameEnd = line.length(); nameEnd > 0; nameEnd--) {
                    if (whiteSpaceChars.indexOf(line.charAt(nameEnd - 1)) == -1) {
                        break;
                    }
                }
                final String name = line.substring(nameStart, nameEnd);

                jarNames.add(name);
            }
        } catch (IOException ex) {
            applCtx.getTrace().printError("Error loading file " + fileName, ex);
        } finally {
            // close the input stream in anycase
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                applCtx.getTrace().printError("cannot close '" + fileName + "'", e);
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                applCtx.getTrace().printError("cannot close '" + fileName + "'", e);
            }
        }
    }

    /**
     * Getter.
     * 
     * @return the ApplicationContext used in this ApplicationBoot
     */
    public ApplicationContext getApplCtx() {
        return applCtx;
    }

    /**
     * Validate the home dir property
     * 
     * @param propertyName
     *            the name of the property to search
     * @return the validated property value
     */
    public String validateHomeDirProperty(String propertyName) {
        // Also replaces the install dir and may set the system property, as done in
        // ApplicationContext.validateHomeDirProperty.
        return applCtx.validateHomeDirProperty(propertyName);
    }

    /**
     * Setter method for the installation directory.
     * 
     * @param name
     *            the install directory
     */
    public void setInstallDir(String name) {
        this.applCtx.setInstallDir(name);
    }

    /**
     * Get the name of the install directory.
     * 
     * @return the name of the installation directory
     */
    public String getInstallDir() {
        return this.applCtx.getInstallDir();
    }

    /**
     * Set the name of the log directory.
     * 
     * @param name
     *            the name of the directory for the log directory, this new directory is relative to the value of the
     *            install dir
     */
    public void setLogDir(String name) {
        this.applCtx.setLogDir(name);
    }

    /**
     * Get the log dir name, value is like d:/TEMP/log or /tmp/log.
     * 
     * @return the log dir name
     */
    public String getLogDir() {
        return this.applCtx.getLogDir();
    }

    /**
     * Get the trace object of the application.
     * 
     * @return the BootTrace object used to trace messages
     */
    public BootTrace getTrace() {
        return this.applCtx.getTrace();
    }
}
