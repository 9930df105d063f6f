package com.dalrolia.common.core.util.file;

import com.dalrolia.common.core.exception.ZipperException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utility class to uncompress and compress a file, a list of file or a
 * complete directory.
 * 
 */
public class ZipUtil {

	/**
   * Size of the buffer.
   */
  private static final int BUFFER = 2048;
  
  /**
    * Compress a file or use a pattern to compress a directory. If fileToZip is not null we compress a file.
    * If not the all directory is compressed.
    * @param pathToZip directory to use to zip
    * @param fileToZip file to zip, can be null
    * @param zipFileName name of the file to create.
    * @throws Exception
    */
  public static final void compressFile(String pathToZip, String fileToZip, String zipFileName) throws Exception
  {
    List<String> filters = null;
    
    // Existence is checked relative to pathToZip before compressing, so a missing file fails here
    // with its name instead of inside Zipper.
    if (fileToZip != null) {
    	File file = new File(pathToZip+File.separator+fileToZip);
        if (!file.exists())
            throw new Exception("The File "+fileToZip+" doesn't exist. Impossible to zip file.");
        filters = new ArrayList<String>(1);
        filters.add(fileToZip);
    } else {//all directory
      filters = new ArrayList<String>(2);
      filters.add("*");//select all
      filters.add(".");//in this directory
    }

    try
    {
      // Only ZipperException is wrapped with a message naming the target; other exceptions
      // propagate as they are.
      compress(pathToZip, filters, zipFileName);
    }
    catch (ZipperException e)
    {
      final String message;
      if (fileToZip == null) {
        message = "Error compressing file directory "+pathToZip;
      } else {
        message = "Error compressing file "+pathToZip+File.separator+fileToZip;
      }
       throw new Exception(message, e);
    }
  } 
  
   /**
    * Compress a list of file in a directory. The content of the directory is browsed recursively.
    * An empty list means that all directory is browsed.
    * All the tree from the currentDirPath is copied.
    * @param pathToZip directory to use to zip
    * @param files List of files to zip
    * @param zipFileName name of the file to create.
    * @throws Exception
    */
  public static final void compressFiles(String pathToZip, String[] files, String zipFileName) throws Exception
  {
    List<String> filters = null;

    try
    {
      // A non-empty array is zipped entry by entry. A null or empty array zips the whole
      // directory, so compressFileList never receives an empty list from here.
      if ((files != null) && (files.length != 0)) {
        compressFileList(pathToZip, zipFileName, files);
      } else { //all directory
        filters = new ArrayList<String>(2);
        filters.add("*");//select all
        filters.add(".");//in this directory      
        compress(pathToZip, filters, zipFileName);
      }
    }
    catch (ZipperException e)
    {
      String message;
      if ((files != null) && (files.length != 0)) {
        // Arrays.toString makes the message look like "dir/[a.txt, b.txt]".
        message = "Error compressing files "+pathToZip+File.separator+Arrays.toString(files);
      } else {
        message = "Error compressing file directory "+pathToZip;
      }
       throw new Exception(message, e);
    }
  } 
  
  /**
   * Utility method to uncompress a zip file.
   * @param zipFileName the name of the zip file to unzip.
   * @param decompressPath the path of the zip file where to uncompress the zip file.
   * @return the path of the last extracted file, or null if no file was extracted.
   * @throws Exception
   */
  public static final String uncompressFile(String zipFileName, String decompressPath) throws Exception
  {
    ZipEntry entry;
    String entryPath = null;
    BufferedOutputStream dest = null;
    File zipFile = new File(zipFileName);
    FileInputStream fis = null;
    ZipInputStream zis = null;
    String ret = null;
    try
    {
      // A missing zip file returns null without error, the same result as an archive holding no
      // files.
      if (zipFile.exists()) {
         // zipFiles
         fis = new FileInputStream(zipFile.getPath());
         zis =
           new ZipInputStream(
             new BufferedInputStream(fis));
          // entries must stay inside the target directory
          String canonicalRoot = new File(FileUtilities.makeValidPathName(decompressPath + File.separator)).getCanonicalPath();
          while ((entry = zis.getNextEntry()) != null)
          {
            int count;
            byte data[] = new byte[BUFFER];
            // write the files to the disk
            /*
             * Let's create the complete path.
             */
            entryPath = decompressPath + File.separator + entry.getName();
            entryPath = FileUtilities.makeValidPathName(entryPath);
            String canonicalEntry = new File(entryPath).getCanonicalPath();
            // Canonical paths resolve "../" and links, so an entry like "../x" aborts the whole
            // extraction, and files already written stay. Appending the separator stops a root
            // "/out" from accepting "/outside/x".
            if (!canonicalEntry.equals(canonicalRoot) && !canonicalEntry.startsWith(canonicalRoot + File.separator)) {
              throw new IOException("Zip entry outside of target directory: " + entry.getName());
            }
            if (entry.isDirectory()) {
              File directory = new File(entryPath);
              if (!directory.exists()) {
                FileUtilities.createDirectory(entryPath);
              }
            } else {
              // ZIP files do not contain explicit
              // directory path names. So before creating a new
              // FileOuputStream in a new path, check for the
              // existence of the path.
              // If the directory does not exist, create the path.
              // Otherwise, the subsequence FileOuputStream will throw
              // a FileNotFoundException
              File file = new File(entryPath);         
              // Parent directories are created here because directory entries may be absent or may
              // come after the files inside them.
              String dirPath = file.getParent();
              if (dirPath != null) {
                File dir = new File(dirPath);
                if (!dir.exists()) {
                  dir.mkdirs();
                }
              }
              try {
                // An existing file at the entry path is overwritten.
                FileOutputStream fos = new FileOutputStream(entryPath);
                dest =
                  new BufferedOutputStream(fos, BUFFER);
                // read returns -1 at the end of the current entry, not the end of the archive.
                while ((count = zis.read(data, 0, BUFFER)) != -1)
                {
                 dest.write(data, 0, count);
                }
                dest.flush();
                // Only file entries update the result, so it holds the last file written.
                ret = entryPath;
              } finally {
                if (dest != null) {
                  try {
                    dest.close();
                  } catch (IOException ie) {
                  }
                }
              }
            }
          }
          zis.close();
      }
    }
    catch (IOException e)
    {
      // Only IOException, including an entry outside the target, is wrapped; other exceptions
      // propagate unchanged.
      throw new Exception(
        "Error uncompressing zip file " + zipFile.getPath(),
        e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException ie) {
        }
      }
      if (zis != null) {
        try {
          zis.close();
        } catch (IOException ie) {
        }
      }
    }
     return ret;
  }
  
   /**
    * Utility method to compress a file or a directory.
    * @param pathToZip the path of the file to compress.
    * @param filters list of files to compress.
    * @param zipFileName the file name resulting from the compression.
    * @throws ZipperException if error.
    */
  protected static final void compress(String pathToZip, List<String> filters, String zipFileName) throws ZipperException {
    // create the zip..
    File zipDirectory = new File(pathToZip);
    File zipFile = new File(zipFileName);
    // If pathToZip does not exist, nothing is written and no error is raised. An existing zip is
    // deleted first so Zipper starts from an empty file.
    if (zipDirectory.exists()) {
      if (zipFile.exists()) {
        zipFile.delete();
      }
      Zipper.zip(
        zipFileName,
        pathToZip,
        filters,
        new ArrayList<String>(0), false);
    }
  }
  
   /**
    * Utility method to compress a list of files or directories.
    * @param pathToZip the path of the files to compress.
    * @param zipFileName the file name resulting from the compression.
    * @param files list of files to compress.
    * @throws ZipperException if error.
    */
  protected static final void compressFileList(String pathToZip, String zipFileName, String[] files) throws ZipperException {
    // create the zip..
    File zipDirectory = new File(pathToZip);
    File zipFile = new File(zipFileName);
    if (zipDirectory.exists()) {
      if (zipFile.exists()) {
        zipFile.delete();
      }
      // One 32 KB buffer is shared by every addFile call. Each copy finishes before the next
      // starts.
      byte[] buf=new byte[32768];
      File currentFile = null;
      String fileName = null;
      ZipOutputStream zos = null;
      /*
       * An empty list is rejected.
       */
      if ( (files == null) || (files.length == 0) ) {
        // This check runs after any existing zip file has already been deleted.
        throw new ZipperException("List of files is empty --> a zip file should have at least one entry:");
      }
      try {
        zos = Zipper.open(zipFileName);

        //Add file to zip
        for (int i = 0; i < files.length; i++ ) {
          fileName = files[i];
          currentFile = new File(pathToZip + File.separator + fileName);
          // A name that is not an existing directory goes to addFile, so a missing name fails
          // there with a ZipperException.
          if ((currentFile.exists()) && (currentFile.isDirectory())) {
            addDirectory(zos,pathToZip + File.separator, currentFile, buf, zipFileName);
          } else {
            addFile(zos, pathToZip + File.separator, currentFile, buf, zipFileName);
          }
        }
      } finally {
        // The stream is handed to Zipper.close even when adding an entry failed.
        Zipper.close(zos,zipFileName);
      }
    }
  }
  
  
  /**
   * Add a directory entry to the ZipOutput stream and recursively adds its content.
   * @param zos the Zip output stream where the files are copied.
   * @param rootPath the path to use to trim the file path when correspond to a file.
   * @param currentDirectory the directory to add.
   * @param buffer the copy buffer.
   * @param zipFileName the zip file name to use in Zipper Exception.
   * @throws ZipperException
   */
  private static final void addDirectory(ZipOutputStream zos, String rootPath, File currentDirectory, byte[] buffer, String zipFileName) throws ZipperException {
    
    String currentFileName = null;
    ZipEntry entry = null; 
    try {
      // The trailing "/" marks a directory entry. With root "/data/" and directory "/data/sub",
      // the entry is "sub/".
      currentFileName = getShortFileName(currentDirectory.getPath(), rootPath);
      entry = new ZipEntry(currentFileName+"/");
      // The next putNextEntry closes this entry, so no closeEntry is needed before recursing.
      zos.putNextEntry(entry);
      compressRecursively(zos,rootPath,currentDirectory, buffer, zipFileName);
    } catch (IOException e) {
      throw new ZipperException("Error while adding file : "+currentDirectory.getPath()+" in "+zipFileName, e);
      
    }
  }
  
 
  
  /**
   * Add a single file to the ZipOutput stream.
   * @param zos the Zip output stream where the file is copied.
   * @param rootPath the path to use to trim the file path when correspond to a file.
   * @param currentFile the file to copy.
   * @param buffer the copy buffer.
   * @param zipFileName the zip file name to use in Zipper Exception.
   * @throws ZipperException
   */
  static final void addFile(ZipOutputStream zos, String rootPath, File currentFile, byte[] buffer, String zipFileName) throws ZipperException {
    
    FileInputStream fis = null;
    String currentFileName = null;
    try {
      // The input is opened before the entry starts, so an unreadable file fails without leaving
      // an open entry.
      fis = new FileInputStream(currentFile.getPath());
      currentFileName = getShortFileName(currentFile.getPath(), rootPath);
      zos.putNextEntry(new ZipEntry(currentFileName));
      //Transfer from the file to the ZIP file
      int len;
      while((len=fis.read(buffer))>0)
      {
        zos.write(buffer,0,len);
      }
      //Complete the entry
      zos.closeEntry();
      // Closed and nulled in the try, so the finally block closes the input only after a failure.
      fis.close();
      fis = null;
    } catch (IOException e) {
      throw new ZipperException("Error while adding file : "+currentFile.getPath()+" in "+zipFileName, e);
    }finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (Exception e) {
        }
        fis = null;
      }
    }
  }
  
     
  private static final void compressRecursively(ZipOutputStream zos, String rootPath, File currentDirectory, byte[] buffer, String zipFileName) throws ZipperException {
      
      File[] files = null;
      // Null arguments raise IllegalArgumentException, not ZipperException.
      if ((zos != null) && (rootPath != null) && (currentDirectory != null)) {
          files = currentDirectory.listFiles();
          // An unreadable directory keeps its entry but adds no contents.
          if (files != null) {
              for (int i = 0; i < files.length; i++ ) {
                  /*
                   * Not copy parent's directories.
                   */
                  if ((!files[i].getPath().equals(".")) && (!files[i].getPath().equals(".."))) {
                      if ((files[i].exists()) && (files[i].isDirectory())) {
                          addDirectory(zos,rootPath, files[i], buffer, zipFileName);
                      } else {
                          addFile(zos,rootPath, files[i], buffer, zipFileName);
                      }
                  }
              }
          }
      } else {
          throw new IllegalArgumentException("Cannot compress recursively, illegal Arguments: "+zos+"|"+rootPath+"|"+currentDirectory);
      }
  }
  
  
  /**
   * Remove the path to use from the file's path.
   * @param longName the file path.
   * @param pathToUse the path to remove for the path file.
   * @return a String with the trimmed path.
   */
  private static final String getShortFileName(String longName, String pathToUse) {
    
    int index = -1;
    String ret = longName;
    // The first occurrence anywhere is removed, not only a prefix. "/data/sub/a.txt" with "/data/"
    // gives "sub/a.txt". When pathToUse is absent, the full path is kept.
    index = longName.indexOf(pathToUse);
    
    if (index >= 0) {
      index += pathToUse.length(); 
      ret = longName.substring(index);
    }
    
    return ret;
  }
  
  public static byte[] getZipFile(File zipFile) throws IOException
  {
    byte buffer[] = null;

    BufferedInputStream in = null;
    try
    {
      // The size is taken from the file length at call time. A missing file gives length 0, and
      // then FileInputStream throws FileNotFoundException.
      buffer = new byte[(int) zipFile.length()];
      in = new BufferedInputStream(new FileInputStream(zipFile.getPath()));
      in.read(buffer, 0, buffer.length);
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        } catch (IOException ie) {}
      }
    }
    return buffer;
  }
}
