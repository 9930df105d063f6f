package com.dalrolia.common.core.bytecode;

import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.util.file.FileFinder;
import com.dalrolia.common.core.util.file.FileUtilities;
import com.dalrolia.common.core.util.file.Zipper;
import com.dalrolia.common.core.util.property.FilePropertyUtil;
import com.dalrolia.common.core.util.xml.IANAJavaEncodingMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * This class is used to dynamically load (using classloader technology) other
 * .jar (and/or directories) and then start any java application main method.<br>
 * <br>
 * It can also :log on file system.<br>
 * create a zip file containing xml/log/rule files.zip<br>
 * After properties file(s) have been read, some of its values can be shared to
 * the java application loaded, using these appropriate variables (using $ or ${}
 * syntax) : <br>
 * <ul>
 * 	<li>$(module.version) (or ${module.version})
 * 	<li>$(module.name)   (or ${module.name})
 * 	<li>$(java.home)  (or ${java.home})
 * 	<li>$(user.dir) (or ${user.dir})
 * 	<li>$(install.dir) (or ${install.dir})
 * 	<li>${log.dir}
 *  </ul> 
 * These variables must be located in the wanted properties keys of the properties file.<br>
 * Then if the java application uses PathNames, it can call the validatePath method
 * with the property values to convert them in valid path on the host.<br> 
 */
public class ApplicationLauncher {
	
	/** Name of the variable "module.version" for properties int module.version property */
	public static final String PARAM_MODULE_VERSION = "$(module.version)";
	/** Name of the variable "module.name" for properties into module.name property */
	public static final String PARAM_MODULE_NAME = "$(module.name)";
	
	/** Name of the variable "module.version" for properties int module.version property */
	public static final String PARAM_MODULE_VERSION_EXT = "${module.version}";
	/** Name of the variable "module.name" for properties into module.name property */
	public static final String PARAM_MODULE_NAME_EXT = "${module.name}";
	
	/** Name of the variable "java.home" for properties java.home property */
	public static final String PARAM_JAVA_HOME = "$(java.home)";
	/** Name of the variable "user.dir" for properties into user.dir property */
	public static final String PARAM_USER_DIR = "$(user.dir)";
	/** Name of the variable "install.dir" for properties into install.dir property */
	public static final String PARAM_INSTALL_DIR = "$(install.dir)";
	
	/** Name of the variable "java.home" for properties java.home property */
	public static final String PARAM_JAVA_HOME_EXT = "${java.home}";
	/** Name of the variable "user.dir" for properties into user.dir property */
	public static final String PARAM_USER_DIR_EXT = "${user.dir}";
	/** Name of the variable "log.dir" for properties into log.dir property */
	public static final String PARAM_LOG_DIR = "${log.dir}";
	/** Name of the variable "install.dir" for properties into install.dir property */
	public static final String PARAM_INSTALL_DIR_EXT = "${install.dir}";
	
	/** Name of the variable "$(install.dir)/lib" for properties containing path to lib directory from install.dir */
	public static final String PARAM_LIB_DIR = "$(install.dir)/lib";
	/** Name of the variable "$(install.dir)/bin" for properties containing path to bin directory from install.dir */
	public static final String PARAM_BIN_DIR = "$(install.dir)/bin";
	
	/** Options possible for logging and/or verbose */
	public static String USAGE_ARGS = "[-v] [-l] [-info] [-ziplog] [-movelog]";
	
	/** Common Help options */
	public static String USAGE_HELP_ARGS = " [/?|-h|-help]";
	
	/** Description of the logging/verbose/zip options */
	public static String[] USAGE_HELP = {
		"-v : display ",
		"-l : log start info in ./log/start.log ",
		"-info : display java information",
		"-ziplog : create a zip of log files before starting",
		"-movelog : move log files in a zip file before starting"
	};
	
	/** Description "/? -h -help" options */
	public static String[] USAGE_HELP_HELP = {
		"/? : display this help",
		"-h : display this help",
		"-help : display this help"
	};
	
	/** Properties file default name */
	public static String CONFIG_PROPERTIES = "conf/server.properties";
	
	/** Default name of the properties file containing automatic updates */
	public static String CONFIG_PROPERTIES_NEW = "conf/newserver.properties";
	
	private boolean verboseOption = false;
	private boolean moveLogToZipOption = false;
	private boolean zipLogOption = false;
	private boolean zipAndHelpOption = false;
	private boolean helpOption = false;
	private boolean logOption = false;
	private boolean displayUsage = false;
	private boolean displayInfoOption = false;
	private boolean moveConfigFiles = false;
	
	private String installDir = null;
	
	private String[] args = null;

	private String mainClassName = null;
	private String[] helpInfo = null;
	private String[] classPathArray = null;

	private List errors = null;
	
	private String  version = null;
	private String  title = null;
	private String  vendor = null;
	private String  module = null;
	
	private String  userDir = null;
	private String  dirSep = null;
	private String  nl = null;
	private String  startTmp = null;
	private String  startLog = null;

	private String dateTime = null;

	/**
	 * A HashSet, so a path added twice is kept once, and the order in which entries were added is
	 * not kept when the set is handed to the class path.
	 */
	private Set classPathSet = null;

	private String logDir = null;
	
	/**
	 * Set by parseCommandLine so that initAndOrStart does not read the manifest and print the
	 * information block a second time.
	 */
	private boolean cmdLineParsed = false;
	private boolean cmdLineOk = false;
	/**
	 * Stays empty until zipLog has built an archive name.
	 */
	private String zipFile = "";
	private String zipLogDir = null;
	
	private String propertyFile = null;
	private String newPropertyFile = null;
	
	
	
	/**
	 * Constructor
	 */
	public ApplicationLauncher() {
		this(null, null);
	}

	/**
	 * Constructor
	 * @param args arguments to launch
	 */
	public ApplicationLauncher(String[] args, String[] usage) {
		setHelpInfo(usage);
		setArgs(args);
		
		// userDir, dirSep and nl must be set before setInstallDir and setLogDir below, because
		// validatePath reads them. setLogDir must come after setInstallDir, because it builds on
		// the install dir.
		userDir = System.getProperty("user.dir");
		dirSep = System.getProperty("file.separator");
		nl = System.getProperty("line.separator");
		
		Calendar cal = Calendar.getInstance();
		// The pattern uses only digits, dashes and one underscore, so the stamp can go into a file
		// name on any host. It is fixed here, so every log zip made by one instance gets the same
		// name.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		dateTime = dateFormat.format (cal.getTime());
		
		classPathSet = new HashSet();
		
		setInstallDir(".");
		setLogDir("log");
	}

	/**
	 * Set the variables for log Dir.
	 * @param name the name of the directory containing log files
	 */
	public void setLogDir(String name) {
		// logDir still holds the previous name here, so a ${log.dir} inside name resolves to the
		// old directory.
		String validatedName = validatePath(getInstallDir() + "/" + name);

		// Built under the user dir with a literal ${log.dir}, which is resolved below only after
		// logDir has its new value. For example, user dir /opt/app and name "log" give
		// /opt/app/log/start.tmp.
		startTmp = userDir + dirSep + PARAM_LOG_DIR + dirSep + "start.tmp";
		startLog = userDir + dirSep + PARAM_LOG_DIR + dirSep + "start.log";
		
		createDirectory(validatedName);
		
		//switch to new validated name
		System.setProperty("log.dir", validatedName);
		// Must be assigned before the next two lines so their ${log.dir} picks up the new name.
		logDir = validatePath(name);
		startTmp = validatePath(startTmp);
		startLog = validatePath(startLog);
	}

	/**
	 * Start the java application (full process init, and main)
	 * @param args application 
	 * @param classPath the needed list of all paths/files to add to the classpath 
	 * @param mainClassName the name of the main class of the application to run
	 * @return boolean true if started is successfull
	 */
	public static boolean start(
			String[] args,
			String[] classPath,
			String   mainClassName,
			String[] usage,
			boolean  zipAndHelpOption) {

		ApplicationLauncher dynamicStarter = new ApplicationLauncher(args, usage);
    	dynamicStarter.setMainClassName(mainClassName);
    	dynamicStarter.setClassPathArray(classPath);
    	// Must be set before start(), because checkCommandLine examines no argument while this
    	// option is off.
    	dynamicStarter.setZipAndHelpOption(zipAndHelpOption);

    	return dynamicStarter.start();
	}

	/**
	 * Check if the common command line is OK.
	 * @return boolean true if command line OK
	 */
	public boolean parseCommandLine() {
		// Lets a caller inspect the command line before init or start. Those parse again, but do
		// not show the information block twice.
		cmdLineOk = checkCommandLine(args);
		cmdLineParsed = true;
		if (isDisplayUsage()) {
			printUsage();
		} else {
			getManifestInfo(this.getClass().getName());
			displayInfo();
		}
			
		return cmdLineOk;
	}

	/**
	 * Do the init of the application (add libs to class path...), and sets.
	 * @return boolean true if started is successfull
	 */
	public boolean init() {
		return initAndOrStart(false);
	}
	
	/**
	 * Start the java application (init and call main), like java XXX cmd line shell.
	 * @return boolean true if started is successfull
	 */
	public boolean start() {
		return initAndOrStart(true);
	}
	
	private boolean initAndOrStart(boolean enableStartMain) {
		// Arguments are parsed again even after parseCommandLine. The option setters used there
		// only switch options on, so a second pass gives the same result.
		cmdLineOk = checkCommandLine(args);
		
		// When help is asked for, usage is printed and true is returned without touching the class
		// path or main.
		if (isDisplayUsage()) {
			printUsage();
			return true;
		}
		
		if (enableStartMain) {
			if (getMainClassName() == null) {
				printData("Main Class : " + getMainClassName());
				return false;
			}
		}

		if (! cmdLineParsed) {
			getManifestInfo(this.getClass().getName());
			displayInfo();
		}
		cmdLineParsed = true;

		if (!zipLog()) {
		}

		// Logs are zipped or moved before anything is added to the class path and before main
		// starts.
		addFiles(classPathArray);

		// A single bad class path entry stops the launch before main is called.
		if (! initClassPath()) {
			return false;
		}
		
		if (enableStartMain) {
			if (! startMain(args)) {
			    return false;
			}
		}
		
		return true;
	}

	private void getManifestInfo(final String className) {
		// Now see if the application itself has a Specification version from its own jar file
		if (className == null) return;
		
        // Reset first: if no package is found, version stays null and the defaults of the other
        // overload are not applied, so the header omits the version.
        version = null;
        String packageName = className;
          
        int dot = className.lastIndexOf('.');
        if (dot >= 0) {
            packageName = className.substring(0, dot);
        }
        Package p = Package.getPackage(packageName);
		if (p == null) {
			printData("Cannot find package for " + className + " (package=" + packageName + ")");
			return;
		}
        getManifestInfo(p);
	}

	private void getManifestInfo(final Package p) {
        try {
            version = (p == null) ? null : p.getSpecificationVersion();
            title = (p == null) ? null : p.getImplementationTitle();
            vendor = (p == null) ? null : p.getImplementationVendor();

            // The module is the first word of the specification version: "3.1 SP2" gives "3.1",
            // and "3.1" stays "3.1".
            if (version != null) {
            	version = version.trim();
            	int pos = version.indexOf(' ');
            	if (pos >= 0) {
            		module = version.substring(0, pos).trim();
            	} else {
            		module = version;
            	}
            }
        } finally {
            // Without a specification version, all four fields take fixed defaults, overwriting
            // any title or vendor the manifest did give.
            if (version == null) {
                version = "dev";
                title = "Common";
                vendor = "Dalrolia Software";
                module = "3.0";
            }
        }
		
	}


	/*=========================================================================
	 * Methods 
	 *=========================================================================*/

	/**
	 * Move log information to place log in log files (after unzipping...)
	 *
	 */
	public void moveStartLog() {
		// Works only with -l. The previous start.log is deleted, then start.tmp takes its name.
		// startMain calls this only after main has returned successfully.
		if (!isLogOption()) return;
		
		File fTmp = new File(startTmp);
		if (!fTmp.exists()) return;
		
		File fLog = new File(startLog);
		fLog.delete();
		fTmp.renameTo(fLog);
	}
	
	/**
	 * Create the directory from the install dir.
	 * 
	 * @param dir the directory to create
	 * @return boolean true if directory was created
	 */
	public boolean createDirectory(String dir) {
		// The path goes through validatePath. An existing path counts as success, whether or not
		// it is a directory.
		if (dir == null) return false;

		File f = new File(validatePath(dir));
		if (f != null) {
			if (!f.exists()) {
				if (!f.mkdirs()) {
					printData("Cannot create directory '" + f.getPath() + "'");
					return false;
				}
			}
		}

		return true;
	}

	private void displayInfo() {
		if (!isDisplayInfoOption()) return;
		
		printData("#---------------------------------");
		printData("# Started at : " + dateTime);
		printData("Copyright (c) 2004 by Dalrolia Software");
		printData("Core Application title : " + this.title);
		printData("Core Application vendor : " + this.vendor);
		printData("Core Application module version : " + this.module);
		printData("Core Application version : " + this.version);
		
		printData("Java Runtime Environment version : " + System.getProperty("java.version"));
		printData("Java Runtime Environment vendor : " + System.getProperty("java.vendor"));
		printData("Java installation directory : " + System.getProperty("java.home"));
		printData("Java String/File encoding : "+System.getProperty("file.encoding"));
		printData("Applicaton specific String/File encoding : "+System.getProperty("xml.encoding"));
		printData("--> Default Xml encoding for Applicaton : "+IANAJavaEncodingMap.getDefaultXMLFileEncoding());
		
		
		printData("Operating system name : " + System.getProperty("os.name"));
		printData("Operating system architecture : " + System.getProperty("os.arch"));
		printData("Operating system version : " + System.getProperty("os.version"));
		printData("User's current working directory : " + System.getProperty("user.dir"));

		printData("Install Directory : " + getInstallDir());
	}
	
	private boolean copy(File source, File dest){
		FileChannel in = null;
		FileChannel out = null;
		try {
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(dest).getChannel();
			long size = in.size();
			// The whole source is mapped read-only and written in one call. FileOutputStream
			// creates or truncates the destination.
			MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);
			out.write(buf);

			return true;
		} catch (IOException e) {
			printError("cannot copy '" + source.getPath() + "' to '" + dest.getPath() + "'", e);
			return false;
		} finally {
			// Each channel is closed in its own try, so a failure closing one still closes the
			// other. Close errors are logged and do not change the result.
			try {
				if (in != null)
					in.close();

			} catch (IOException e) {
				printError("cannot close '" + source.getPath() + "'", e);
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				printError("cannot close '" + dest.getPath() + "'", e);
			}
		}
	}
	
	/**
	 * Make a copy using two absolute file Names.
	 * 
	 * @param fromName the Absolute file name to copy
	 * @param toName the Absolute file name to write the copy
	 */
	public void copyFile(String fromName, String toName) {
		fromName = validatePath(fromName);
		toName = validatePath(toName);

		File from = new File(fromName);
		File to = new File(toName);
		
		copy(from, to);
	}

	/**
	 * Zip log ...
	 * @return boolean true if zip OK.
	 */
	public boolean zipLog() {
		// Returns true when the option is off, so "nothing to do" counts as success. zipLogDir,
		// when set, replaces logDir as the root.
		if (!isZipLogOption()) return true;
		
		String zipRootDir = logDir;
		if (zipLogDir != null) {
			zipRootDir = zipLogDir;
		}
		//create "${log.dir}/zip" directory
		if (!createDirectory(userDir + dirSep + zipRootDir)) {
			return false;
		}
		if (!createDirectory(userDir + dirSep + zipRootDir + dirSep + "zip")) {
			return false;
		}
		zipRootDir = userDir + dirSep + zipRootDir;

		String zipRule = zipRootDir + dirSep + "ziplog.rule";
		// For example, user dir /opt/app and log dir "log" give /opt/app/log/zip/log_<stamp>.zip.
		zipFile = zipRootDir + dirSep + "zip" + dirSep + "log_" + getDateTime() + ".zip";
		
		FileWriter fr = null;
		try {
			fr = new FileWriter(zipRule);
			
			fr.write("# " + dateTime + " : generating log zip ..." + nl);
			fr.write("zipFile= " + zipFile + nl);
			fr.write("zipRootDir= " + zipRootDir + nl);
			fr.write("# excluded file patterns" + nl);
			fr.write("exclude=*/zip/*" + nl);
			fr.write("exclude=*.tmp" + nl);
			
			fr.write("# included file patterns" + nl);
			fr.write("include=*.log" + nl);
			fr.write("include=*.log.*" + nl);
			fr.write("include=*.xml" + nl);
			fr.write("include=*.dtd" + nl);
			// The rule file itself goes into the archive, recording what was selected.
			fr.write("include=ziplog.rule" + nl);

			fr.flush();
		} catch (IOException e) {
			printData("Cannot create List of zipped files : " + zipRule);
			return false;
		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
			} catch (IOException e1) {
				printData("Cannot close List of zipped files : " + zipRule);
				// A failed close fails the zip even if the rule file was fully written.
				return false;
			}
		}
		
		if (!zipData(zipRule, isMoveLogToZipOption())) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Zip data according to a rule. 
	 *  
	 * @param zipRule the file containing the list of files to zip.
	 * @return boolean true if zip OK 
	 */
	public boolean zipData(String zipRule, boolean doMoveFiles) {
		Zipper zipper = null;
		try {
			zipper = Zipper.readInputFile(zipRule, verboseOption);
			zipper.findFiles();
			zipper.zip();
		} catch (Exception e) {
			printError("Error occured while trying to zip list of files : " + zipRule, e);
			return false;
		}
		// Files are removed only after a successful zip; on failure the originals stay in place.
		if (zipper != null) {
			if (doMoveFiles) {
				zipper.removeFile();
			}
		}
		
		return true;
	}

	private void printHeader() {
		if (title != null) {
			System.out.println("Product : " + title);
		}
		if (version != null) {
			System.out.println("Version : " + version);
		}
		System.out.println("Copyright (c) 2004 by Dalrolia Software"); 
	}
	
	private void printUsage() {

		printHeader();
		
		if (this.helpInfo == null) return;
		
		// helpInfo[0] is the first usage line; the common option syntax and its descriptions
		// follow it when enabled. The other lines are printed as given. "[/?|-h|-help]" is
		// appended only when both options are on.
		for (int i = 0; i < helpInfo.length; i++) {
			if ((i == 0) && (isZipAndHelpOption() || isHelpOption())) {
				if (isZipAndHelpOption() && isHelpOption()) {
					System.out.println(helpInfo[0] + " " + USAGE_ARGS + USAGE_HELP_ARGS);
				} else {
					System.out.println(helpInfo[0] + " " + USAGE_ARGS);
				}
				
				if (isZipAndHelpOption()) {
					for (int j = 0; j < USAGE_HELP.length; j++) {
						System.out.println(USAGE_HELP[j]);
					}
				}
				
				if (isHelpOption()) {
					for (int j = 0; j < USAGE_HELP_HELP.length; j++) {
						System.out.println(USAGE_HELP_HELP[j]);
					}
				}
			} else {
				System.out.println(helpInfo[i]);
			}
		}
	}

	/**
	 * Display data (depends on logging options) for wrap methods.
	 * @param msg the data to display
	 */
	public void printData(String msg) {
		printError(msg, null);
	}	

	/**
	 * Display an error/exception (depends on logging options).
	 * @param msg the message
	 * @param t the exception to display
	 */
	public void printError(String msg, Throwable t) {
		// -v prints to stdout. -l appends to start.tmp, reopening the file on every call.
		if (isVerboseOption()) {
			if (msg != null) {
				System.out.println(msg);
			}
			if (t != null) {
				t.printStackTrace();
			}
		}
		if (!isLogOption()) return;
		
		PrintStream logStream = null;
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(new File(startTmp), true);
			logStream = new PrintStream(fs, true);
			if (msg != null) {
				logStream.println(msg);
			}
		    if (t != null) {
		    	t.printStackTrace(logStream);
		    }
		} catch (FileNotFoundException e) {
			// If the log file cannot be opened or closed, logging stays off for the rest of the
			// run; messages then reach only stdout, and only with -v.
			setLogOption(false);
		} finally {
			try {
				if (logStream != null) {
					logStream.close();
				}
				if (fs != null) {
					fs.close();
				}

			} catch (IOException e1) {
				setLogOption(false);
			}
		}
	}
	
	/**
	 * Check if the common command line is OK.
	 * @param args the parameters to check
	 * @return boolean true if command line OK
	 */
	public boolean checkCommandLine(String[] args) {
		// A null array is accepted. Arguments are never removed, so all of them, launcher options
		// included, reach main unchanged.
		if (args == null) return true;
		
		// While this option is off, no argument is examined, not even -properties.
		if (!isZipAndHelpOption()) return true;
		
		for (int i = 0; i < args.length; i++) {
			String currentArg = args[i].toLowerCase();
			
			if (currentArg.equalsIgnoreCase("-v")) {
				if (isZipAndHelpOption()) {
					setVerboseOption(true);
				}
				continue;
			}
			if (currentArg.equalsIgnoreCase("-info")) {
				if (isZipAndHelpOption()) {
					setDisplayInfoOption(true);
				}
				continue;
			}
			if (currentArg.equalsIgnoreCase("-properties")) {
				// -properties given as the last argument, with no value, is ignored.
				if(i < (args.length - 1)){
					propertyFile = args[i+1];
					i = i + 1;
				}
				continue;
			}

			if (currentArg.equalsIgnoreCase("-properties.new")) {
				if(i < (args.length - 1)){
					newPropertyFile = args[i+1];
					i = i + 1;
				}
				continue;
			}
			
			if (currentArg.equalsIgnoreCase("-l")) {
				if (isZipAndHelpOption()) {
					setLogOption(true);
				}
				continue;
			}
			if (currentArg.equalsIgnoreCase("-ziplog")) {
				if (isZipAndHelpOption()) {
					setZipLogOption(true);
				}
				continue;
			}
			if (currentArg.equalsIgnoreCase("-movelog")) {
				if (isZipAndHelpOption()) {
					// -movelog implies -ziplog.
					setMoveLogToZipOption(true);
					setZipLogOption(true);
				}
				continue;
			}
			
			if (    currentArg.equals("/?") 
				 || currentArg.toUpperCase().equals("-H") 
				 || currentArg.toUpperCase().equals("-HELP") 
			   ) {
				// Help stops parsing: later arguments are not examined and false is returned. With
				// the help option off, the help words are skipped.
				if (isHelpOption()) {
					setDisplayUsage(true);
					return false;
				}
				continue;
			}
		}

		return true;
	}

	/**
	 * Load the properties 
	 */
	public void loadProperties() {
		// Both default names are relative to the install dir.
		if (getPropertyFile() == null) {
			setPropertyFile(CONFIG_PROPERTIES);
		}
		Properties props = FilePropertyUtil.getProperties(installDir, getPropertyFile());
		//load the property containing automatic updates for upgrade
		if (getNewPropertyFile() == null) {
			setNewPropertyFile(CONFIG_PROPERTIES_NEW);
		}
		
		String fullNewFileName = FileUtilities.makeValidPathName(installDir) + FileUtilities.DIRSEP + getNewPropertyFile();
		File f = new File(fullNewFileName);

		//merge the new properties file (if exists and is File), save, then rename it to .bak
		if (f != null) {
			// Values from the new file win. The merged set is saved to the main file, and the new
			// file is renamed to .bak once saved, so the update is applied only once.
			if (f.exists() && f.isFile()) {
				Properties newProps = FilePropertyUtil.getProperties(installDir, getNewPropertyFile());
				props.putAll(newProps);
				try {
					FilePropertyUtil.saveProperties(props, installDir, getPropertyFile(), "Automatic updated");
				
					File fDest = new File(fullNewFileName + ".bak");
					if (fDest != null) {
						// Any older .bak is removed first, because File.renameTo can fail on some
						// platforms when the target exists.
						if (fDest.exists()) {
							fDest.delete();
						}
						f.renameTo(fDest);
					}
				} catch (RuntimeException e) {
					// Not saved: the new file stays, so the update is applied again at the next start.
					printError("Cannot save " + getPropertyFile() + ", " + getNewPropertyFile() + " is kept", e);
				}
			}
		}
		
		//merge with system properties
		Properties sysProps = System.getProperties();
		// Loaded properties override system properties with the same key. startMain runs this
		// before loading the main class, so main sees them.
		sysProps.putAll(props);
		System.setProperties(sysProps);
	}
	
	/**
	 * Validate Path : replace in the given path the keywords "$(user.dir)",
	 * "$(install.dir)", "$(java.home)", "${log.dir}" by the real values.
	 * 
	 * @param path the variable to check for substitution
	 * @return the Path validated
	 */
	public String validatePath(String path) {
		String pathName = "";

		String javaHome = System.getProperty("java.home");

		// Both $() and ${} forms are handled here. The module variables are not; addFile replaces
		// those.
		pathName = StringUtil.replaceAll(path, PARAM_JAVA_HOME, javaHome);
		pathName = StringUtil.replaceAll(pathName, PARAM_USER_DIR, userDir);
		pathName = StringUtil.replaceAll(pathName, PARAM_INSTALL_DIR, installDir);
		
		pathName = StringUtil.replaceAll(pathName, PARAM_JAVA_HOME_EXT, javaHome);
		pathName = StringUtil.replaceAll(pathName, PARAM_USER_DIR_EXT, userDir);
		pathName = StringUtil.replaceAll(pathName, PARAM_INSTALL_DIR_EXT, installDir);

		//replace log.dir
		pathName = StringUtil.replaceAll(pathName, PARAM_LOG_DIR, logDir);
		
		//replace file separators
		if (!dirSep.equals("\\")) {
			pathName = StringUtil.replaceAll(pathName, "\\", dirSep);
		}
		if (!dirSep.equals("/")) {
			pathName = StringUtil.replaceAll(pathName, "/", dirSep);
		}
		
		return pathName;
	}
	/**
	 * Check is the file f is OK (exists and correct).
	 * @param f the file to check
	 * @param forDirectory the type of check (true for forcing a directory, false for forcing a regular file)
	 * @return boolean true if file OK
	 */
	public boolean checkFileDirectory(File f, boolean forDirectory) {
		if (f == null) return false;

		if (!f.exists()) return false;
			
		if (forDirectory) {
			if (!f.isDirectory()) return false;
		} else {
			if (!f.isFile()) return false;
		}

		return true;
	}

	/**
	 * Add all files to class path using dir name, and prefix and suffix matching <br>
	 * 
	 * For all elements in element rootDir, add file that match the rules :
	 * <ul>
	 * 	<li>Use a prefix to find similarity by begining with a String
	 * 	<li>Use a suffix to find similarity by ending with a String
	 *  <li>Use a prefix *(equiv to null) for considering the whole prefix 
	 *  <li>Use a suffix *(equiv to null) for considering the whole suffix 
	 *  </ul> 
	 * 
	 * Examples with rootDir = '.' :
	 * 	<ul><li>prefix =  data_
	 * 		<li>suffix = .jar
	 * 	<li>prefix = *
	 * 		<li>suffix = .jar 
	 *  <li>prefix = myapp
	 *  	<li> suffix = *
	 *  </ul>
	 * 
	 * @param rootDir the directory to scan
	 * @param filePrefix the prefix to <null> or <*> for any
	 * @param fileSuffix the suffix to <null> or <*> for any
	 */
	public void addFiles(String rootDir, String filePrefix, String fileSuffix) {
		String pathName = validatePath(rootDir);
		
		// "*" becomes null before FileFinder is called, matching the doc above, which gives "*"
		// and null the same meaning. Found files skip the existence check that addFile makes.
		if ("*".equals(filePrefix)) {
			filePrefix = null;
		}
		if ("*".equals(fileSuffix)) {
			fileSuffix = null;
		}
		
		List files = FileFinder.getDirFiles(pathName, filePrefix, fileSuffix);
		
		if (files == null) {
			printData("No file found in : '" + rootDir + "' prefix = " + filePrefix + "' suffix = " + fileSuffix);
			return;
		}
		
		for (int i = 0; i < files.size(); i++) {
			String fName = (String)files.get(i);
			
			if (fName == null) continue;
			
			classPathSet.add(fName);
			printData("Add '" + fName + "' to classpath");
		}
		
	}

	/**
	 * Add the given file to classPath 
	 * @param fileName the file to add to class path
	 */
	public void addFile(String fileName) {
		String fName = validatePath(fileName);
		
		// Module variables are replaced after validatePath, using the manifest read last; during
		// launch, that is the launcher's own package. "lib/core-$(module.version).jar" with module
		// "3.0" gives "lib/core-3.0.jar".
		if (module != null) {
			fName = StringUtil.replaceAll(fName, PARAM_MODULE_VERSION, module);
			fName = StringUtil.replaceAll(fName, PARAM_MODULE_VERSION_EXT, module);
		}
		
		if (title != null) {
			fName = StringUtil.replaceAll(fName, PARAM_MODULE_NAME, title);
			fName = StringUtil.replaceAll(fName, PARAM_MODULE_NAME_EXT, title);
		}
		
		File f = new File(fName);
		
		// Only an existing regular file is accepted; directories go through addPath.
		if (!checkFileDirectory(f, false)) {
			printData("Cannot add file '" + fName + "' in classpath definition : input Param = " + fileName);
			return;
		}
		
		classPathSet.add(fName);
		printData("Add '" + fName + "' to classpath");

	}

	/**
	 * Add the given path to classPath 
	 * @param path the path to add to class path
	 */
	public void addPath(String path) {
		String pathName = validatePath(path);
		
		File f = new File(pathName);
		
		if (!checkFileDirectory(f, true)) {
			printData("Cannot add path '" + pathName + "' in classpath definition : input Param = " + path);
			return;
		}
		
		classPathSet.add(pathName);
		printData("Add '" + pathName + "' to classpath");

	}

	/**
	 * Add the given list of files to classPath
	 * 
	 * @param classPath the array of all files 
	 */
	public void addFiles(String[] classPath) {
		if (classPath == null) return;

		for (int i = 0; i < classPath.length; i++) {
			addFile(classPath[i]);
		}

	}
	
	/**
	 * Add miscellaneous paths/files read from a file listing one path or file per line. 
	 * @param absFileName name of the file containing the list
	 */
	public void addMiscPathsFromFile(String absFileName) {
		String pathName = validatePath(absFileName);

		File f = new File(pathName);

		// A missing list file adds nothing.
		if (checkFileDirectory(f, false)) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(f));
				String line = null;
				while ((line = br.readLine()) != null) {
					File currentF = new File(line);
					// The directory test uses the raw line, so a line holding a variable goes to
					// addFile and is kept only if it resolves to a regular file. An empty line
					// only yields a "Cannot add file" message.
					if (checkFileDirectory(currentF, true)) {
						addPath(line);
					} else {
						addFile(line);
					}
				}
				br.close();
			} catch (FileNotFoundException e) {
				printData("Cannot add misc paths using file " + absFileName);
				return;
			} catch (IOException e1) {
				printData("Error while reading file " + absFileName);
				return;
			}
		}
	}
	
	/**
	 * Add to dynamic classpath the list of the given files (or directories)
	 */
	private boolean initClassPath() {
		if (classPathSet == null) return true;
		
		// An IOException is logged and the method returns false.
		try {
			errors = DynamicClassPath.addToClassPath(classPathSet);
		} catch (IOException e) {
			printError("Error occured while initilizing classpath", e);
			return false;
		}
		
		printData("Java class path : " + System.getProperty("java.class.path"));
		
		if ((errors != null) 
  		     && (!errors.isEmpty())
		   ) {
			printData("BAD FILE/PATH IN CLASSPATH : ");
			for (int i = 0; i < errors.size(); i++) {
				printData("--> " + (String)errors.get(i));				
			}
			return false;
		}
		
		Iterator iter = classPathSet.iterator();
		printData("classes added to CLASSPATH :");
		while (iter.hasNext()) {
			String p =(String)iter.next();
			if (p != null) {
				printData(" added : " + p);
			}
		}
	
		return true;
	}
	
	/**
	 * Use reflection to invoke the 'main' method of the main class.
	 * @param mainArgs arguments to pass to main, if any
	 * @return boolean true if started is successfull
	 */
	public boolean startMain(String[] mainArgs) {
		Method method = null;
		String error = null;
		String mainClass = getMainClassName();
		
		try {
			// Properties are loaded before the main class, so its static initializers see them.
			loadProperties();
			// From the argument array's class, so only main(String[]) matches. getDeclaredMethod
			// finds it only when the class itself declares it, not when it is inherited.
			if (mainArgs == null) mainArgs = new String[0];
			Class[] parameters = { mainArgs.getClass() };

	    	Class cl = Class.forName(mainClass);
	    	getManifestInfo(cl.getPackage());

	    	printData("Main Class : " + mainClass);
			printData("Main Application title : " + this.title);
			printData("Main Application vendor : " + this.vendor);
			printData("Main Application module version : " + this.module);
			printData("Main Application version : " + this.version);
				

	    	// The class needs an accessible no-argument constructor. A static main ignores the
	    	// instance passed to invoke.
	    	Object main = cl.newInstance();
	    	
	    	String displayArgs = "";
	    	for (int i = 0; i < mainArgs.length; i++) {
	    		if (i > 0) {
	    			displayArgs = displayArgs + " " + mainArgs[i];
	    		} else {
	    			displayArgs = displayArgs + mainArgs[i];
	    		}
	    	}
	    	printData("with args = '" + displayArgs + "'");
	    	// get the main method
	    	method = cl.getDeclaredMethod("main", parameters );

	    	// The call is synchronous: the launch counts as successful, and the start log is
	    	// moved, only after main returns. An exception thrown by main arrives as
	    	// InvocationTargetException and is reported without a stack trace.
	    	method.invoke(main, new Object[] { mainArgs });
	    } 
	    catch (SecurityException e) {
	    	error = "Security Error while trying to get 'main' of : " + mainClass;
	    } 
	    catch (NoSuchMethodException e) {
	    	error = "Method not found while trying to get 'main' of : " + mainClass;
	    } 
	    catch (IllegalArgumentException e) {
	    	error = "Illegal Argument detected while trying to get 'main' of : " + mainClass;
	    } 
	    catch (InvocationTargetException e) {
	    	error = "Invocation error while trying to get 'main' of : " + mainClass;
	    } 
	    catch (InstantiationException e) {
	    	error = "Instantiation error while trying to get 'main' of : " + mainClass;
	    } 
	    catch (IllegalAccessException e) {
	    	error = "Cannot Access: " + mainClass;
	    } 
	    catch (ClassNotFoundException e) {
	    	error = "Class not found: " + mainClass;
	    } 
	    catch (Exception e) {
	    	printError("Error occured while starting "+mainClass, e);
	    	return false;
	    }
	    
	    if (error != null) {
	    	printData(error);
	    	printData("FAIL TO LAUNCH APPLICATION !!!");
	    	return false;
	    }
	    
	    printData("Application '" + mainClass + "' successfully launched.");

		moveStartLog();

	    return true;
	}

	public String getInstallDir() {
		return installDir;
	}
	public void setInstallDir(String installDir) {
		String javaHome = System.getProperty("java.home");
		// $(install.dir) inside the new value resolves to the previous install dir, because the
		// field changes only after validatePath.
		installDir = StringUtil.replaceAll(installDir, PARAM_JAVA_HOME, javaHome);
		installDir = StringUtil.replaceAll(installDir, PARAM_USER_DIR, userDir);
		this.installDir = validatePath(installDir);
	}

	public String[] getArgs() {
		return args;
	}
	public void setArgs(String[] args) {
		this.args = args;
	}

	public String[] getClassPathArray() {
		return classPathArray;
	}
	public void setClassPathArray(String[] classPathArray) {
		this.classPathArray = classPathArray;
	}

	public String[] getHelpInfo() {
	    return helpInfo;
	}

	public void setHelpInfo(String[] helpInfo) {
	    this.helpInfo = helpInfo;
	}

	public boolean isLogOption() {
		return logOption;
	}

	public void setLogOption(boolean log) {
		this.logOption = log;
	}

	public String getMainClassName() {
		return mainClassName;
	}
	public void setMainClassName(String mainClassName) {
		this.mainClassName = mainClassName;
	}

	public boolean isMoveLogToZipOption() {
		return moveLogToZipOption;
	}
	public void setMoveLogToZipOption(boolean moveLogToZip) {
		this.moveLogToZipOption = moveLogToZip;
	}

	public boolean isVerboseOption() {
		return verboseOption;
	}
	public void setVerboseOption(boolean verbose) {
		this.verboseOption = verbose;
	}

	public boolean isZipAndHelpOption() {
		return zipAndHelpOption;
	}
	public void setZipAndHelpOption(boolean zipAndHelpOption) {
		this.zipAndHelpOption = zipAndHelpOption;
		
		//Help check use zip and help options
		setHelpOption(zipAndHelpOption);
	}

	public boolean isZipLogOption() {
		return zipLogOption;
	}
	public void setZipLogOption(boolean zipLog) {
		this.zipLogOption = zipLog;
	}

	public boolean isDisplayInfoOption() {
		return displayInfoOption;
	}
	public void setDisplayInfoOption(boolean displayInfoOption) {
		this.displayInfoOption = displayInfoOption;
	}

	public boolean isDisplayUsage() {
		return displayUsage;
	}
	public void setDisplayUsage(boolean displayUsage) {
		this.displayUsage = displayUsage;
	}

	public boolean isHelpOption() {
		return helpOption;
	}
	public void setHelpOption(boolean helpOption) {
		this.helpOption = helpOption;
	}
	public String getDateTime() {
		return dateTime;
	}

	public boolean isMoveConfigFiles() {
		return moveConfigFiles;
	}
	public void setMoveConfigFiles(boolean moveConfigFiles) {
		this.moveConfigFiles = moveConfigFiles;
	}

	/**
	 * @return the zipFile
	 */
	public String getZipFile() {
		return zipFile;
	}
	public String getUserDir() {
		return userDir;
	}
	
	/**
	 * Validate the install dir property : 
	 * 
	 * If not defined : set the system property to the user dir.<br>
	 * If defined : check that the path points to an existing directory
	 * (a message is printed otherwise).<br>
	 * The install dir is then set to the property value.
	 * 
	 * @param propertyName the property name (SERV_HOME, ...)
	 * @return the property value
	 */
	public String validateInstallDirProperty(String propertyName) {
		String homeDir = System.getProperty(propertyName);
		
		// The reset makes a $(install.dir) inside the property value resolve to the working
		// directory.
		setInstallDir("$(user.dir)");
		
		//verify XXX_HOME. If not set, put to local directory
		if (homeDir == null) {
			System.setProperty(propertyName, getUserDir());
		} else {
			File fHomeDir = new File(homeDir);
			if (!fHomeDir.isDirectory() || !fHomeDir.exists()) {
				printData("Bad " + propertyName + " variable : '" + homeDir + "'");
			}
		}
		homeDir = System.getProperty(propertyName);
		printData(propertyName + " = '" + homeDir + "'");
		setInstallDir(homeDir);
		return homeDir;
	}
	public String getZipLogDir() {
		return zipLogDir;
	}
	public void setZipLogDir(String zipLogDir) {
		this.zipLogDir = zipLogDir;
	}
	public String getNewPropertyFile() {
		return newPropertyFile;
	}
	public void setNewPropertyFile(String newPropertyFile) {
		this.newPropertyFile = newPropertyFile;
	}
	public String getPropertyFile() {
		return propertyFile;
	}
	public void setPropertyFile(String propertyFile) {
		this.propertyFile = propertyFile;
	}
	
}
