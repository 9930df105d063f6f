/*
 * Ant task that turns jar files into xar files. execute takes either the single jar attribute or,
 * when that is unset, every file included by the nested filesets, and hands each one to createXar.
 * createXar builds a Merlin of the configured version and writes the xar next to the source. If
 * detelejar is set, it then deletes the source jar.
 */
package com.dalrolia.common.core.boot.ant;

import com.dalrolia.common.core.boot.merlin.Merlin;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * jar2xar Task
 *
 */
public class Xar extends Task
{
   protected File jar = null;
   /**
    * Parsed with Integer.parseInt for each converted file, outside the try block, so a non-numeric
    * value fails with NumberFormatException rather than BuildException. A value of 1 selects crypt
    * version 1.0; any other number gives 2.0.
    */
   protected String version = "2";
   /**
    * When true, the source jar is deleted only after its xar was written without error.
    */
   protected boolean detelejar = false;
   protected boolean verbose = false;
   protected Vector<FileSet>   filesets = new Vector<FileSet>();

   /** Set jar file to convert. */
   public void setJar(File jar)
   {
        this.jar = jar;
   }

   /** Set version. */
   public void setVersion(String version)
   {
        this.version = version;
   }

   public void setDetelejar(boolean detelejar)
   {
        this.detelejar = detelejar;
   }

   public void setVerbose(boolean verbose)
   {
        this.verbose = verbose;
   }

   /**
    * Add a new fileset to the list of filesets to work with.
    *
    * @param set the fileset to add.
    */
   public void addFileset(FileSet set)
   {
       filesets.addElement(set);
   }

    /**
     * Executes the build.
     *
     * @throws BuildException in case of an error during the builds
     *         execution
     */
    public void execute() throws BuildException
    {
        // With neither a jar attribute nor a fileset there is nothing to convert, so the build
        // fails at once.
        if (null == jar && filesets.size() == 0)
            throw new BuildException("jar must be set through jar attribute or nested filesets");

        if (null != jar)
        {
            // The jar attribute wins: filesets are then only reported, never scanned.
            if (filesets.size() != 0)
            {
                log("nested filesets will be ignored if the jar attribute has been specified.", Project.MSG_WARN);
            }

            createXar(jar);
        }
        else
        {
            for (int i = 0; i < filesets.size(); i++)
            {
                FileSet fs = filesets.elementAt(i);
                DirectoryScanner ds = fs.getDirectoryScanner(getProject());
                String[] jarFiles = ds.getIncludedFiles();
                for (int j = 0; j < jarFiles.length; j++)
                {
                    // Included file names are relative to the fileset's base directory, so they
                    // are resolved against it.
                    File jarFile = new File(fs.getDir(getProject()), jarFiles[j]);
                    createXar(jarFile);
                }
            }
        }
    }

    private void createXar(File jarSource)
        throws BuildException
    {
        int val = Integer.parseInt(version);
        Merlin merlin = new Merlin(val);

        int index;
        String jarFileName = jarSource.getPath();
        // The xar name replaces the last ".jar" in the whole path, e.g. build/app.jar becomes
        // build/app.xar.
        if (-1 == (index = jarFileName.lastIndexOf(".jar")))
            throw new BuildException("file must have the .jar extension: " +
                                      jarSource.getPath());
        String xarFileName = jarFileName.substring(0, index) + ".xar";
        File xar = new File(xarFileName);

        log("Creating Xar file: " + xar.getPath() + "\n");
        try
        {
            merlin.cryptFile(jarSource, xar);
        }
        catch (Exception e)
        {
            // Any failure aborts the build before the optional delete, so the jar is kept.
            throw new BuildException(e);
        }

        if (detelejar)
        {
            log("Delete file: " + jarSource.getPath() + "\n");
            jarSource.delete();
        }
    }

    protected boolean isUpToDate(File jarFile, File xarFile)
    {
        if (null == jarFile)
        {
            return false;
        }

        // Up to date only if both files exist and the xar is newer
        if (null != xarFile)
        {
                if (!jarFile.exists())
                {
                   return false;
                }
                if (!xarFile.exists())
                {
                   return false;
                }

                // Equal timestamps count as out of date; the xar must be strictly newer.
                if (xarFile.lastModified() > jarFile.lastModified())
                {
                  return true;
                }
        }
        return false;
    }
}
