package com.dalrolia.common.core.boot;

import com.dalrolia.common.core.util.StringUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The application context must be defined and transferred to all classes
 * 
 */
public class ApplicationContext {

    // Parameters
    private static final String PARAM_JAVA_HOME = "java.home";
    private static final String PARAM_USER_DIR = "user.dir";
    private static final String PARAM_MODULE_NAME = "module.name";
    private static final String PARAM_MODULE_VERSION = "module.version";
    private static final String PARAM_INSTALL_DIR = "install.dir";
    private static final String PARAM_LOG_DIR = "log.dir";
    private static final String PARAM_LOG_DIR_NAME = "log.dir.name";

    // Variables
    public static final String VAR_JAVA_HOME = "${" + PARAM_JAVA_HOME + "}";
    public static final String VAR_USER_DIR = "${" + PARAM_USER_DIR + "}";
    public static final String VAR_MODULE_NAME = "${" + PARAM_MODULE_NAME + "}";
    public static final String VAR_MODULE_VERSION = "${" + PARAM_MODULE_VERSION + "}";
    public static final String VAR_INSTALL_DIR = "${" + PARAM_INSTALL_DIR + "}";
    public static final String VAR_LOG_DIR = "${" + PARAM_LOG_DIR + "}";
    public static final String VAR_LOG_DIR_NAME = "${" + PARAM_LOG_DIR_NAME + "}";

    // Useful variables
    public static final String PATH_LIB_DIR = VAR_INSTALL_DIR + "/lib";
    public static final String PATH_BIN_DIR = VAR_INSTALL_DIR + "/bin";

    // directory separator of the platform
    private static String DIR_SEP = System.getProperty("file.separator");

    /**
     * Null until set. While null, ${module.name} and ${module.version} are left unexpanded.
     */
    private String moduleName = null;
    private String moduleVersion = null;

    // frequently used properties
    private String installDir = null;

    // startDateTime when the application was launched
    private String startDateTime = null;

    // trace object used to trace messages
    private BootTrace trace = null;

    /**
     * ApplicationContext constructor
     */
    public ApplicationContext() {
        Calendar cal = Calendar.getInstance();
        // The pattern contains no ':' or spaces, so the stamp can be used in a file name.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        startDateTime = dateFormat.format(cal.getTime());

        trace = new BootTrace();
    }

    /**
     * Validate the directory property
     * 
     * @param propertyName
     *            the name of the property to search
     * @return the validated property value
     */
    public String validateHomeDirProperty(String propertyName) {
        String homeDir = System.getProperty(propertyName);

        // Resets the install dir to the working directory first, so an earlier value never
        // survives this call.
        setInstallDir(VAR_USER_DIR);

        // An unset property is written back as user.dir, which changes it for the whole JVM.
        if (homeDir == null) {
            // force the property to the current directory
            String userDir = System.getProperty("user.dir");
            System.setProperty(propertyName, userDir);
        } else {
            File fHomeDir = new File(homeDir);

            // A bad directory is only traced; its value is still returned and used as the install
            // dir.
            if (!fHomeDir.isDirectory() || !fHomeDir.exists()) {
                trace.printMessage("Bad " + propertyName + " variable : '" + homeDir + "'");
            }
        }

        // use the property value as installation directory
        homeDir = System.getProperty(propertyName);
        trace.printMessage(propertyName + " = '" + homeDir + "'");
        setInstallDir(homeDir);

        return homeDir;
    }

    /**
     * Setter method for the installation directory.
     * 
     * @param installDir
     *            the installation directory
     */
    public void setInstallDir(String installDir) {
        // Expansion uses the current state. ${install.dir} refers to the previous value and stays
        // literal on the first call, when installDir is still null.
        String dir = expandPathVariables(installDir);
        this.installDir = dir;
    }

    /**
     * Get the name of the install directory.
     * 
     * @return the name of the installation directory
     */
    public String getInstallDir() {
        return installDir;
    }

    /**
     * Set the name of the log directory and fill all files depending of the log directory.
     * 
     * @param name
     *            the name of the directory for log, this new directory is relative to the value of the install dir
     */
    public void setLogDir(String name) {
        String logDirName = expandPathVariables(name);
        this.trace.setLogDirName(logDirName);

        // Always joined under the install dir: installDir /opt/app with name tmp/log gives
        // /opt/app/tmp/log, with start.tmp and start.log inside it. setInstallDir must therefore
        // come first.
        String logDir = getInstallDir() + DIR_SEP + logDirName;
        this.trace.setLogDir(logDir);

        // Set after the directory is created, so a message about a failed creation uses the
        // previous start.tmp, or the console when there is none.
        String startTmp = logDir + DIR_SEP + "start.tmp";
        trace.setStartTmp(startTmp);

        String startLog = logDir + DIR_SEP + "start.log";
        trace.setStartLog(startLog);
    }

    /**
     * Get the log dir name, value is like d:/TEMP/log.
     * 
     * @return log dir name
     */
    public String getLogDir() {
        return trace.getLogDir();
    }

    /**
     * Get the log dir name used to build the final log dir name (value is like log or tmp/log).
     * 
     * @return log dir name
     */
    public String getLogDirName() {
        return this.trace.getLogDirName();
    }

    /**
     * Setter method for the module name.
     * 
     * @param moduleName
     *            the module name
     */
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Setter method for the module version.
     * 
     * @param moduleVersion
     *            the module version
     */
    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    /**
     * Get the formated startDateTime when the application was launched.
     * 
     * @return startDateTime when the application was launched
     */
    public String getStartDateTime() {
        return startDateTime;
    }

    /**
     * Get the trace object used to trace messages.
     * 
     * @return the BootTrace object used to trace messages
     */
    public BootTrace getTrace() {
        return trace;
    }

    /**
     * Expand the variables in the path and replace / and \ by the current path separator if not already done.
     * 
     * @param path
     * @return value of the path with a good separator
     */
    public String expandPathVariables(String path) {
        String newPath = "";

        newPath = replaceVariables(path);

        // Both separators become the platform one, in expanded variable values too: on Unix
        // "${install.dir}\lib/a.jar" ends with "/lib/a.jar".
        if (!DIR_SEP.equals("\\")) {
            newPath = StringUtil.replaceAll(newPath, "\\", DIR_SEP);
        }

        if (!DIR_SEP.equals("/")) {
            newPath = StringUtil.replaceAll(newPath, "/", DIR_SEP);
        }

        return newPath;
    }

    /**
     * Replace the known Variables References in the given value.
     * 
     * @param value
     *            containing variables if any
     * @return value with variables replaced
     */
    public String replaceVariables(String value) {
        String newValue = value;

        // Only the exact string "." means the working directory; "./lib" is not rewritten.
        if (newValue.equals(".")) {
            newValue = VAR_USER_DIR;
        }

        // Each variable is replaced once, in this order. A value that itself contains a reference
        // is expanded only if that variable comes later in the list.
        newValue = replaceVarValue(newValue, PARAM_JAVA_HOME, System.getProperty(PARAM_JAVA_HOME));
        newValue = replaceVarValue(newValue, PARAM_USER_DIR, System.getProperty(PARAM_USER_DIR));
        newValue = replaceVarValue(newValue, PARAM_MODULE_NAME, moduleName);
        newValue = replaceVarValue(newValue, PARAM_MODULE_VERSION, moduleVersion);
        newValue = replaceVarValue(newValue, PARAM_INSTALL_DIR, installDir);
        newValue = replaceVarValue(newValue, PARAM_LOG_DIR, trace.getLogDir());
        newValue = replaceVarValue(newValue, PARAM_LOG_DIR_NAME, trace.getLogDirName());

        return newValue;
    }

    /**
     * Replace the given variable in the value.
     * 
     * @param value
     *            containing variables if any
     * @param varName
     *            variable name to replace
     * @param varValue
     *            the corresponding value if any
     * @return value with the variable replaced
     */
    public String replaceVarValue(String value, String varName, String varValue) {
        String newValue = value;

        // A null value leaves both the $(name) and ${name} forms untouched.
        if (varValue != null) {
            String fullVarName = "$(" + varName + ")";
            newValue = StringUtil.replaceAll(value, fullVarName, varValue);

            fullVarName = "${" + varName + "}";
            newValue = StringUtil.replaceAll(newValue, fullVarName, varValue);
        }

        return newValue;
    }
}
