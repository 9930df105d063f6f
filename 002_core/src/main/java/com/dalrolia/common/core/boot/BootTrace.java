package com.dalrolia.common.core.boot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Object used to trace error and info messages.
 * 
 */
public class BootTrace {

    /**
     * true to display startup error messages in console
     */
    private boolean verboseOption = false;

    /**
     * true to save startup error messages in the log file.
     */
    private boolean logOption = false;

    /**
     * Contains the log dir name, value is like d:/TEMP/log.
     */
    private String logDir = null;

    /**
     * Contains the log dir name used to build the final log dir name (value is like log or tmp/log).
     */
    private String logDirName = null;

    /**
     * Name of the temporary log file for starting.
     */
    private String startTmp = null;

    /**
     * Name of the main log file for starting.
     */
    private String startLog = null;

    /**
     * Print only a message.
     * 
     * @param msg
     *            the message to display
     */
    public void printMessage(String msg) {
        printError(msg, null);
    }

    /**
     * Print a message followed by a stack trace, on the console and/or in the temporary log file.
     * 
     * @param msg
     *            the message to display
     * @param t
     *            the throwable to print
     */
    public void printError(String msg, Throwable t) {
        // Before start.tmp is known, messages go to the console even without -v, so early errors
        // are not lost.
        if (isVerboseOption() || (getStartTmp() == null)) {
            if (msg != null) {
                System.out.println(msg);
            }
            if (t != null) {
                t.printStackTrace();
            }
        }

        // Without -l nothing is written to file. The log option can also be turned off below after
        // a failure.
        if (!isLogOption() || (getStartTmp() == null)) {
            return;
        }

        PrintStream logStream = null;
        FileOutputStream fs = null;

        try {
            // The file is opened in append mode for each message, so start.tmp grows across runs
            // until moveStartLog renames it. The log directory must exist; setLogDir creates it.
            fs = new FileOutputStream(new File(getStartTmp()), true);
            logStream = new PrintStream(fs, true);

            if (msg != null) {
                logStream.println(msg);
            }
            if (t != null) {
                t.printStackTrace(logStream);
            }
        } catch (FileNotFoundException e) {
            // cannot open file, turn off error trace to log file
            setLogOption(false);
        } finally {
            try {
                if (logStream != null) {
                    logStream.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                // turn off error trace to log file
                setLogOption(false);
            }
        }
    }

    /**
     * Move the temporary log to the definitive one.
     */
    public void moveStartLog() {
        // Does nothing unless -l was given and start.tmp exists. Any older start.log is replaced.
        if (!isLogOption() || (getStartTmp() == null)) {
            return;
        }

        File fTmp = new File(getStartTmp());
        if (!fTmp.exists()) {
            return;
        }

        File fLog = new File(getStartLog());

        // delete old start.log file before replace it
        fLog.delete();
        fTmp.renameTo(fLog);
    }

    /**
     * Get the log dir name, value is like d:/TEMP/log or /tmp/log.
     * 
     * @return log dir name
     */
    public String getLogDir() {
        return logDir;
    }

    /**
     * Set the log dir name, value is like d:/TEMP/log or /tmp/log.
     * 
     * @param logDir
     *            the log dir name to use
     */
    public void setLogDir(String logDir) {
        this.logDir = logDir;
        // Published as a system property so other code can read the log location. The directory is
        // then created if needed.
        System.setProperty("log.dir", logDir);
        BootUtil.createDirectory(this, logDir);
    }

    /**
     * Get the log dir name used to build the final log dir name (value is like log or tmp/log).
     * 
     * @return log dir name
     */
    public String getLogDirName() {
        return logDirName;
    }

    /**
     * Set the log dir name, value is like log or tmp/log.
     * 
     * @param logDirName
     *            the log dir name to use
     */
    public void setLogDirName(String logDirName) {
        this.logDirName = logDirName;
    }

    /**
     * Tells if a log file must be generated or not during the start phase.
     * 
     * @return true if a log file must be generated
     */
    public boolean isLogOption() {
        return logOption;
    }

    /**
     * Set if a log file should be generated or not during the start phase.
     * 
     * @param logOption
     *            true to turn on log file generation
     */
    public void setLogOption(boolean logOption) {
        this.logOption = logOption;
    }

    /**
     * Get the full name of the definitive log file for starting.
     * 
     * @return the start log filename
     */
    public String getStartLog() {
        return startLog;
    }

    /**
     * Set the full name of the definitive log file for starting.
     * 
     * @param startLog
     *            the startLog filename
     */
    public void setStartLog(String startLog) {
        this.startLog = startLog;
    }

    /**
     * Get the full name of the temporary log file for starting.
     * 
     * @return the start tmp filename
     */
    public String getStartTmp() {
        return startTmp;
    }

    /**
     * Set the full name of the temporary log file for starting.
     * 
     * @param startTmp
     *            the startTmp filename
     */
    public void setStartTmp(String startTmp) {
        this.startTmp = startTmp;
    }

    /**
     * Tells if the traces should be displayed on the console or not.
     * 
     * @return true if verbose mode selected
     */
    public boolean isVerboseOption() {
        return verboseOption;
    }

    /**
     * Set the verbose mode to display traces on the console or not.
     * 
     * @param verboseOption
     *            true to turn on verbose mode
     */
    public void setVerboseOption(boolean verboseOption) {
        this.verboseOption = verboseOption;
    }
}
