package com.dalrolia.common.core.util.file;

import com.dalrolia.common.core.exception.ZipperException;
import com.dalrolia.common.core.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files of a root directory selected by include and exclude patterns.<br>
 * A pattern uses '*' (any text, '/' included) and '?' and is matched against the path of the
 * file relative to the root directory, written with '/', as is and with a leading "./"
 * ("*.log", "ziplog.rule", "*&#47;zip/*"). An include that names a directory under the root
 * ("." for the root itself) takes in all its files. Excludes win over includes.<br>
 * The rule file read by readInputFile holds "key=value" lines (# starts a comment):
 * zipFile, zipRootDir, and any number of include and exclude.
 */
public class Zipper {

	private String zipFile;
	private String rootDir;
	private List<String> includes;
	private List<String> excludes;
	private boolean verbose;
	private List<File> files = new ArrayList<File>();

	private Zipper(String zipFile, String rootDir, List<String> includes, List<String> excludes, boolean verbose) {
		this.zipFile = zipFile;
		this.rootDir = rootDir;
		this.includes = includes;
		this.excludes = excludes;
		this.verbose = verbose;
	}

	/**
	 * Zips the selected files of rootDir into zipFile (replaced if it exists).
	 */
	public static void zip(String zipFile, String rootDir, List<String> includes, List<String> excludes, boolean verbose) throws ZipperException {
		Zipper zipper = new Zipper(zipFile, rootDir, includes, excludes, verbose);
		zipper.findFiles();
		zipper.zip();
	}

	/**
	 * Reads a rule file.
	 * @return a Zipper holding the rules, whose findFiles and zip do the work
	 */
	public static Zipper readInputFile(String ruleFile, boolean verbose) throws ZipperException {
		Zipper zipper = new Zipper(null, null, new ArrayList<String>(), new ArrayList<String>(), verbose);
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(ruleFile));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int pos = line.indexOf('=');
				if (line.startsWith("#") || pos < 0) {
					continue;
				}
				String key = line.substring(0, pos).trim();
				String value = line.substring(pos + 1).trim();
				if (key.equals("zipFile")) {
					zipper.zipFile = value;
				} else if (key.equals("zipRootDir")) {
					zipper.rootDir = value;
				} else if (key.equals("include")) {
					zipper.includes.add(value);
				} else if (key.equals("exclude")) {
					zipper.excludes.add(value);
				}
			}
		} catch (IOException e) {
			throw new ZipperException("Cannot read zip rule file : " + ruleFile, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		if (zipper.zipFile == null || zipper.rootDir == null) {
			throw new ZipperException("zipFile and zipRootDir must be set in " + ruleFile);
		}
		return zipper;
	}

	/**
	 * Lists the files of the root directory that the rules select.
	 */
	public void findFiles() {
		files.clear();
		findFiles(new File(rootDir), "", false);
	}

	private void findFiles(File dir, String relDir, boolean included) {
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		included = included || matches(includes, relDir.length() == 0 ? "." : relDir);
		for (int i = 0; i < list.length; i++) {
			String rel = relDir + list[i].getName();
			if (list[i].isDirectory()) {
				findFiles(list[i], rel + "/", included);
			} else if ((included || matches(includes, rel)) && !matches(excludes, rel)) {
				files.add(list[i]);
			}
		}
	}

	private static boolean matches(List<String> patterns, String rel) {
		if (rel.endsWith("/")) {
			rel = rel.substring(0, rel.length() - 1);
		}
		for (int i = 0; i < patterns.size(); i++) {
			String p = patterns.get(i);
			if (StringUtil.areEqualsWildCard(rel, p) || StringUtil.areEqualsWildCard("./" + rel, p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the files found by findFiles into the zip file.
	 */
	public void zip() throws ZipperException {
		ZipOutputStream zos = open(zipFile);
		try {
			byte[] buf = new byte[32768];
			String root = new File(rootDir).getPath() + File.separator;
			for (int i = 0; i < files.size(); i++) {
				if (verbose) {
					System.out.println("zip " + files.get(i).getPath() + " in " + zipFile);
				}
				ZipUtil.addFile(zos, root, files.get(i), buf, zipFile);
			}
		} finally {
			close(zos, zipFile);
		}
	}

	/**
	 * Deletes the files found by findFiles (once they are zipped).
	 */
	public void removeFile() {
		for (int i = 0; i < files.size(); i++) {
			if (verbose) {
				System.out.println("remove " + files.get(i).getPath());
			}
			files.get(i).delete();
		}
	}

	/**
	 * Creates the zip file.
	 */
	public static ZipOutputStream open(String zipFile) throws ZipperException {
		try {
			return new ZipOutputStream(new FileOutputStream(zipFile));
		} catch (IOException e) {
			throw new ZipperException("Cannot create zip file : " + zipFile, e);
		}
	}

	/**
	 * Finishes and closes the zip file; a null stream is left alone.
	 */
	public static void close(ZipOutputStream zos, String zipFile) throws ZipperException {
		if (zos == null) {
			return;
		}
		try {
			zos.close();
		} catch (IOException e) {
			throw new ZipperException("Cannot close zip file : " + zipFile, e);
		}
	}
}
