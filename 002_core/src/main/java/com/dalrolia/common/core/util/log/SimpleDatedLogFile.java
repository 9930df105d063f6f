package com.dalrolia.common.core.util.log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes lines to a log file whose name includes the time it was first built. The name is built
 * once by getLogFileName, and it must exist before openLogFile can open anything.
 */
public class SimpleDatedLogFile {

    /** Le format d'affichage par défaut des dates dans les noms de fichiers */
    public static final String DEFAULT_LOG_DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss";

    /** Le format d'affichage des dates dans les noms de fichiers */
    private String dateFomat = DEFAULT_LOG_DATE_FORMAT;

    /** Le répertoire du fichier de log */
    private String pathFileName = null;

    /** Le nom du fichier de log courant */
    private String logFileName = null;

    /** L'extension du fichier de log */
    private String extend = ".log";

    /** Le préfixe du nom du fichier de log */
    private String prefix = "";

    /** Le suffixe du nom du fichier de log */
    private String suffix = "";

    /** Le {@link FileWriter} associé au fichier de log. */
    private FileWriter logFile = null;

    public SimpleDatedLogFile() {
    }

    /**
     * Cette methode retourne le nom du fichier courant
     * @return Le nom du fichier courant.
     */
    public String getLogFileName() {

        /*
         * Si le nom du fichier de log existe déjà ...
         */
        if (logFileName != null) {
            // The name is fixed after the first call. Later changes to the prefix, suffix,
            // extension, format or directory do not rename the file.
            return logFileName;
        }

        String dateTime = "";
        Calendar cal = Calendar.getInstance();

        /*
         * Construction du nom du fichier à partir de la date.
         */
        if ((dateFomat == null) || (dateFomat.length() == 0)) {
            // A null or empty format falls back to epoch milliseconds, so the name still differs
            // from one run to the next.
            dateTime = "" + System.currentTimeMillis();
        } else {
            DateFormat dateFormat = new SimpleDateFormat(dateFomat);
            dateTime = dateFormat.format(cal.getTime());
        }

        /*
         * Détermination du séparateur de fichier utilisé par le système.
         */
        final String DIRSEP = System.getProperty("file.separator");

        /*
         * Construction du nom du fichier de log avec le date du système.
         */
        if (pathFileName == null) {
            this.logFileName = prefix + dateTime + suffix + extend;
        } else {
            // Example: directory "logs", prefix "trace_", an empty suffix and ".log" give "logs" +
            // separator + "trace_" + timestamp + ".log". Without a directory, the name is relative
            // to the working directory.
            this.logFileName = pathFileName + DIRSEP + prefix + dateTime + suffix + extend;
        }

        return this.logFileName;
    }

    /**
     * Ouvre le fichier de log courant ; retourne null si son nom n'a pas encore été construit
     * ou si l'ouverture échoue.
     * @param append : true pour écrire à la fin du fichier existant
     * @return Le {@link FileWriter} ouvert, ou null.
     */
    public FileWriter openLogFile(boolean append) {

        try {
            // Any writer still open is closed first, so only one writer is held at a time.
            closeLogFile();

            if (this.logFileName == null) {
                return null;
            }

            // With append false, an existing file of that name is truncated.
            logFile = new FileWriter(this.logFileName, append);

        } catch (IOException e) {
            // An open failure is reported only by the null return.
            logFile = null;
        }

        return logFile;
    }

    public void closeLogFile() {
        if (logFile == null) {
            return;
        }
        try {
            logFile.close();
        } catch (IOException e) {
        } finally {
            // The field is cleared even when close fails, so a later open starts from a clean
            // state.
            logFile = null;
        }
    }

    /**
     * Cette methode ajoute une ligne à la fin du fichier de log
     * @param data : La donnée à enregistrée
     */
    public void log(String data) {

        // Lines are dropped while no file is open, and write errors are ignored.
        try {
            if (logFile != null) {

                /*
                 * Enregistrement du log et validation de la sauvegarde
                 */
                logFile.write(data + "\n");
                // Each line is flushed so it reaches the file without waiting for close.
                logFile.flush();
            }
        } catch (IOException e) {
        }
    }

    /**
     * @return the extend
     */
    public String getExtend() {
        return extend;
    }

    /**
     * @param extend the extend to set
     */
    public void setExtend(String extend) {
        this.extend = extend;
    }

    /**
     * @return the prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * @param prefix the prefix to set
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * @return the suffix
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * @param suffix the suffix to set
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * @return the pathFileName
     */
    public String getPathFileName() {
        return pathFileName;
    }

    /**
     * @param pathFileName the pathFileName to set
     */
    public void setPathFileName(String pathFileName) {
        this.pathFileName = pathFileName;
    }

    /**
     * @return the dateFomat
     */
    public String getDateFomat() {
        return dateFomat;
    }

    /**
     * @param dateFomat the dateFomat to set
     */
    public void setDateFomat(String dateFomat) {
        this.dateFomat = dateFomat;
    }
}
