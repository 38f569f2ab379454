/*
 * Passes only directories, e.g. to File.listFiles; plain files and missing paths are rejected.
 */
package com.sellenia.tracking;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {
	public boolean accept(File pathname) {
		if (pathname.isDirectory())
			return true;
		return false;
	}
}
