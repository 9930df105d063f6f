package com.dalrolia.common.core.util.file;

/**
 * Handler called for each entry found while scanning a jar file or a directory.
 */
public interface FileUsable {

	public void useFile(String entryName);
}
