package com.dalrolia.common.core.util.file;

import com.dalrolia.common.core.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains some static methods to manage files &amp; directories
 * easily.
 * 
 */
public class FileUtilities {

	private static final Log	log		= LogFactory
												.getLog(FileUtilities.class);

	/** System Dir separator */
	public static final String	DIRSEP	= System
												.getProperty("file.separator");
	/** System line separator */
	public static final String	NEWLINE	= System
												.getProperty("line.separator");

	/**
	 * Read once when the class loads, so later changes to the user.dir property are not reflected
	 * here.
	 */
	public static final String	USERDIR	= System.getProperty("user.dir");

	/**
	 * This method return the basename of a file name.
	 * 
	 * @param name
	 * @param truncateExtension
	 *            If true remove file extension of file name.
	 * @return The basename of file name.
	 */
	public static String getBaseName(String name, boolean truncateExtension) {
		// The part after the last '/' is kept first, then the part after the last '\', so mixed
		// separators work on any platform: "a/b\c.tar.gz" becomes "c.tar.gz". A name ending in a
		// separator yields "".
		int index = name.lastIndexOf("/");
		if (index != -1)
			name = name.substring(index + 1, name.length());

		index = name.lastIndexOf("\\");
		if (index != -1)
			name = name.substring(index + 1, name.length());
		if (truncateExtension) {
			// Only the text after the last dot is cut: "c.tar.gz" becomes "c.tar", and a name such
			// as ".cfg" becomes "".
			index = name.lastIndexOf(".");
			if (index != -1)
				name = name.substring(0, index);
		}
		return name;
	}

	/**
	 * This method return the basename of a file name. for instance with the
	 * fllowing entry foo/bar.xml it will return 'bar'.
	 * 
	 * @param name
	 * @return The basename of file name.
	 */
	public static String getBaseName(String name) {
		return getBaseName(name, true);

	}

	/**
	 * This method return the basename of a file name. for instance with the
	 * fllowing entry foo/bar.xml it will return 'bar.xml'.
	 * 
	 * @param name
	 * @return The basename of file name.
	 */
	public static String getFileName(String name) {
		return getBaseName(name, false);

	}

	/**
	 * This method return the directory name of a file name.
	 * 
	 * @param name
	 * @return The directory name or empty string if no directory
	 */
	public static String getDirName(String name) {
		int index1 = name.lastIndexOf("/");
		int index2 = name.lastIndexOf("\\");
		// Whichever separator comes last wins: "a\b/c.xml" gives "a\b". A name whose only
		// separator is at index 0, such as "/x", gives "", the same as a name with no directory.
		int index = Math.max(index1, index2);
		if (index == -1) {
			name = "";
		} else {
			name = name.substring(0, index);
		}
		return name;
	}

	/**
	 * Return a valid path by changing all '/' to DirSep or changing all '\' by
	 * DirSep
	 * 
	 * @param path
	 * @return a valid path by changing all '/' to DirSep or changing all '\' by
	 *         DirSep
	 */
	public static String makeValidPathName(String path) {
		// Only the separator foreign to this platform is rewritten. If the platform separator is
		// neither '/' nor '\', the path comes back unchanged.
		if (DIRSEP.charAt(0) == '/') {
			path = StringUtil.replaceAll(path, "\\", DIRSEP);
		}
		if (DIRSEP.charAt(0) == '\\') {
			path = StringUtil.replaceAll(path, "/", DIRSEP);
		}
		return path;
	}

	/**
	 * Return a valid path by changing all '.' to DirSep
	 * 
	 * @param path
	 * @return a valid path by changing all '.' to DirSep
	 */
	public static String packageToValidPathName(String path) {
		// Dots are replaced before normalizing, so separators already present in the input also
		// end up as DIRSEP. A dot before an extension is replaced too: "a.b.xml" gives "a/b/xml"
		// on Unix.
		path = StringUtil.replaceAll(path, ".", DIRSEP);
		return makeValidPathName(path);
	}

	/**
	 * @param f
	 *            the pathname to test
	 * @return <code>true</code> if the pathname does not exist, or if it is a
	 *         directory writable by the current user. <code>false</code>
	 *         otherwise.
	 */
	public static boolean validateFile(File f) {
		// A missing path counts as valid, so createDirectory can go on to create it. An existing
		// regular file is rejected even when it is writable.
		if (!f.exists()) {
			return true;
		}
		if (f.canWrite() == false) {
			return false;
		}
		if (!f.isDirectory()) {
			return false;
		}
		return true;
	}

	/**
	 * Try to check if the user could have access to this file (or directory).
	 * 
	 * @param fileName
	 * @param needFileExistence
	 * @param needReadPermission
	 * @param needWritePermission
	 * @return false if the file does not exist while its existence is needed, or if it lacks a requested permission; true otherwise.
	 */
	public static boolean checkFileAccess(String fileName, boolean needFileExistence, boolean needReadPermission, boolean needWritePermission) {
		// Null is rejected explicitly instead of letting the File constructor throw a
		// NullPointerException.
		if (fileName == null) {
			throw new IllegalArgumentException();
		}

		File file = new File(fileName);
		return checkFileAccess(file, needFileExistence, needReadPermission, needWritePermission);
	}
	
	/**
	 * Try to check if the user could have access to this file (or directory).
	 * 
	 * @param file
	 * @param needFileExistence
	 * @param needReadPermission
	 * @param needWritePermission
	 * @return false if the file does not exist while its existence is needed, or if it lacks a requested permission; true otherwise.
	 */
	public static boolean checkFileAccess(File file, boolean needFileExistence, boolean needReadPermission, boolean needWritePermission) {
		if (file == null) {
			throw new IllegalArgumentException();
		}
		
		// When the path is absent, the permission flags are ignored and only needFileExistence
		// decides the result.
		if (! file.exists()) {
			if (needFileExistence) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			if (! file.canRead() && needReadPermission) {
				return false;
			}
			if (! file.canWrite() && needWritePermission) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Creates the directory named by the given pathname.
	 * 
	 * @param path
	 * @return the pathname of the directory, or null if it cannot be created.
	 */
	public static String createDirectory(String path) {
		File f = new File(path);
		// Validating first makes an existing regular file or an unwritable directory return null.
		// An existing writable directory is returned without any creation.
		if (!validateFile(f)) {
			return null;
		}
		if (!f.exists()) {
			// mkdirs also creates any missing parent directories.
			if (!f.mkdirs()) {
				return null;
			}
		}
		return f.getPath();
	}

	/**
	 * Creates the Sub directory named by the given pathname.
	 * 
	 * @param directory
	 * @param path
	 * @return the pathname of the sub directory, or null if it cannot be created.
	 */
	public static String createSubDirectory(String directory, String path) {
		// The parent is created or validated first. A null result stops before the child path is
		// built.
		if (createDirectory(directory) == null) {
			return null;
		}
		return createDirectory(directory + DIRSEP + path);
	}

	/**
	 * Deletes everything under the directory, which itself stays.
	 * 
	 * @param directory
	 */
	public static void removeAllFilesFrom(String directory) {
		File[] list = new File(directory).listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				FileUtilities.delete(list[i]);
			}
		}
	}

	/**
	 * @return the path without a leading "./"
	 */
	public static String stripDotSlash(String path) {
		return (path != null && path.startsWith("./")) ? path.substring(2) : path;
	}

	/**
	 * Deletes a file.
	 * 
	 * @param fileName
	 */
	public static void delete(String fileName) {
		// Any exception, including one caused by a null name, is logged at debug level and
		// swallowed. Callers cannot tell whether anything was deleted.
		try {
			File f = new File(fileName);
			FileUtilities.delete(f);
		} catch (Exception e) {
			log.debug("error removing file" + fileName, e);
		}
	}

	/**
	 * Deletes a file or a directory Differs from the java File#deleteOnExit
	 * method as it delete all the files recursively
	 * 
	 * @param f
	 */
	public static void deleteOnExit(File f) {
		// Only entries present at call time are registered; files created later under the
		// directory are not. The JVM deletes in reverse order of registration, so the directory
		// is registered before its content.
		f.deleteOnExit();
		if (f.isDirectory()) {
			File[] list = f.listFiles();
			for (int i = 0; list != null && i < list.length; i++) {
				FileUtilities.deleteOnExit(list[i]);
			}
		}
	}

	/**
	 * Deletes a file or a directory
	 * 
	 * @param f
	 */
	public static void delete(File f) {
		// Children are removed depth-first before their directory, because File.delete only
		// removes empty directories. Return values are ignored, so a failed deletion is silent.
		if (f.isDirectory()) {
			File[] list = f.listFiles();
			for (int i = 0; list != null && i < list.length; i++) {
				FileUtilities.delete(list[i]);
			}
		}
		f.delete();
	}

	/**
	 * Copies a file with java.nio.
	 * 
	 * @param fromFile
	 *            The file to copy.
	 * @param toFile
	 *            The destination file.
	 * @throws IOException
	 */
	public static void copy(File fromFile, File toFile) throws IOException {
		FileChannel in = null, out = null;
		try {
			in = new FileInputStream(fromFile).getChannel();
			// Opening the destination truncates it to zero length before anything is read.
			// fromFile and toFile must therefore not be the same file, or the result is an empty
			// file.
			out = new FileOutputStream(toFile).getChannel();

			long size = in.size();
			MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0,
					size);

			out.write(buf);

		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Method to save a string as a file.
	 * 
	 * @param fileName
	 *            Name of the file to save.
	 * @param charsetName
	 *            Charset encoding.
	 * @param content
	 *            String to write in file.
	 * @throws Exception
	 */
	public static void saveString(String fileName, String charsetName,
			String content) throws Exception {

		BufferedWriter out = null;

		try {
			File fileOut = new File(fileName);
			// With a null charset, FileWriter uses the platform default encoding. An existing file
			// is overwritten, not appended to.
			if (charsetName != null) {
				out = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(fileOut), charsetName));
			} else {
				out = new BufferedWriter(new FileWriter(fileOut));
			}

			out.write(content);
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	/**
	 * Method to load a string from file with charset encoding conversion.
	 * 
	 * @param fileName
	 *            Name of file to load.
	 * @param charsetName
	 *            Charset used to extract content from file.
	 * @return A String with file content.
	 * @throws Exception
	 */
	public static String loadString(String fileName, String charsetName)
			throws Exception {

		BufferedReader in = null;

		StringBuffer fileContent = new StringBuffer();

		try {
			File fileIn = new File(fileName);
			if (charsetName != null) {
				in = new BufferedReader(new InputStreamReader(
						new FileInputStream(fileIn), charsetName));
			} else {
				in = new BufferedReader(new FileReader(fileIn));
			}

			// Up to 1024 chars are read per pass, and only the count actually read is appended.
			// The whole file is held in memory.
			char[] buffer = new char[1024];
			int length = 0;

			while ((length = in.read(buffer)) != -1)
				fileContent.append(buffer, 0, length);
		} finally {
			if (in != null) {
				in.close();
			}
		}

		return fileContent.toString();
	}

	/**
	 * Methods used to compress a given file and to add a time stamp to the
	 * .zip.
	 * 
	 * @param fileName
	 *            name of the file to archive
	 * @throws java.io.IOException
	 *             if a problem occurs.
	 **/
	public static void archiveFile(String fileName) throws java.io.IOException {

		ZipOutputStream zip = null;
		FileInputStream in = null;
		// The millisecond timestamp follows the full name directly, in the same directory:
		// "app.log" at 123 gives "app.log123.zip". Two calls in the same millisecond target the
		// same zip name.
		String zipFileName = fileName + System.currentTimeMillis() + ".zip";
		try {

			zip = createZipper(zipFileName);
			in = new FileInputStream(fileName);
			byte[] buf = new byte[32768];

			// The entry keeps only the file name with its extension, so the archive holds
			// "app.log" without directories.
			zip.putNextEntry(new ZipEntry(FileUtilities.getBaseName(fileName,
					false)));
			// Transfer from the file to the ZIP file
			int len;
			while ((len = in.read(buf)) > 0) {
				zip.write(buf, 0, len);
			}
			// Complete the entry
			zip.closeEntry();
			// Closed and nulled inside the try, so the finally block closes the input only when
			// copying failed.
			in.close();
			in = null;
		} catch (Exception e) {
			// Only the message of the failure is carried over; the original exception is not
			// attached as a cause.
			throw new IOException("Error while archiving file : " + fileName
					+ " in " + zipFileName + " error = " + e.getMessage());
		} finally {
			// ZipOutputStream.close finishes the archive, so a failure here is reported as its own
			// IOException.
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException ie) {
					throw new IOException("Error while closing : " + zipFileName
							+ " error = " + ie.getMessage());
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ie) {
					throw new IOException("Error while closing file : "
							+ fileName + " while writting " + zipFileName
							+ " error = " + ie.getMessage());
				}

			}
		}
	}

	/**
	 * @param zipFileName
	 * @return a zip output stream writing to the given file.
	 * @throws IOException if the zip file cannot be created.
	 */
	private static ZipOutputStream createZipper(String zipFileName)
			throws IOException {
		ZipOutputStream zos = null;
		try {
			// FileOutputStream fails when the path is a directory or its parent folder is missing.
			// No parent is created here.
			zos = new ZipOutputStream(new FileOutputStream(zipFileName));
		} catch (FileNotFoundException e) {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException ioe) {
				}
			}
			throw new IOException("Cannot create zipFile : '" + zipFileName
					+ "'" + e.getMessage());
		}
		return zos;
	}

	/**
	 * Deletes a given file, then renames the file newFileName to the name of
	 * the deleted file. If newFileName is null, we only delete the original
	 * file.
	 * 
	 * @param oldFileName
	 *            the old file to delete.
	 * @param newFileName
	 *            the file to rename to the old file name.
	 */
	public static void deleteAndRenameFile(String oldFileName, String newFileName) {
		// A null old name does nothing, even when a new name is given.
		if (oldFileName == null) {
			return;
		}
		final File file = new File(oldFileName);
		if (file != null) {
			// The delete result is not checked; the rename is attempted regardless.
			file.delete();
		}
		/*
		 * Now rename newFileName to the old file name
		 */
		final File newFile;
		if (newFileName != null) {
			newFile = new File(newFileName);
			if (newFile != null) {
				// The rename result is ignored, so callers must check the resulting file
				// themselves.
				newFile.renameTo(new File(oldFileName));
			}
		}
	}

	/**
	 * This method check if fileName corresponds to a valid file located on the
	 * filesystem. If not, return false assuming that the file does not exists.
	 * 
	 * @param fileName
	 *            the fileName.
	 * 
	 * @return true if fileName denotes an existing regular file located on the
	 *         filesystem. false otherwise.
	 */
	public static boolean fileExists(String fileName) {
		File f = new File(fileName);
		// Only regular files count; an existing directory gives false.
		if (f != null && f.exists() && f.isFile()) {
			return true;
		}
		return false;
	}
}
