package com.dalrolia.common.core.util.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the files of a directory whose names match a prefix and a suffix.
 */
public class FileFinder {

	/**
	 * @param dir the directory to list (not its sub directories)
	 * @param prefix the start of the file names, null for any
	 * @param suffix the end of the file names, null for any
	 * @return the full paths of the matching files, sorted, or null if dir is not a directory
	 */
	public static List<String> getDirFiles(String dir, String prefix, String suffix) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		List<String> result = new ArrayList<String>();
		for (File f : files) {
			String name = f.getName();
			if (f.isFile() && (prefix == null || name.startsWith(prefix)) && (suffix == null || name.endsWith(suffix))) {
				result.add(f.getPath());
			}
		}
		return result;
	}
}
