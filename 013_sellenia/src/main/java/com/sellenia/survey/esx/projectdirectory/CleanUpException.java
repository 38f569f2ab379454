/*
 * Exception carrying the files a clean-up could not remove; both getPrintableFileList and toString
 * give their bare names joined by commas.
 */
package com.sellenia.survey.esx.projectdirectory;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class CleanUpException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final List<File> failedFiles;

	public CleanUpException(List<File> failedFiles) {
		this.failedFiles = failedFiles;
	}

	public List<File> getFailedFiles() {
		return failedFiles;
	}

	/**
	 * Only names are joined, not paths, with the separator placed between entries: [a/x.txt,
	 * b/y.txt] gives "x.txt, y.txt", and an empty list gives an empty string.
	 */
	public String getPrintableFileList() {
		StringBuffer buf = new StringBuffer();
		Iterator<File> files = failedFiles.iterator();
		while (files.hasNext()) {
			File f = files.next();
			buf.append(f.getName());
			if (files.hasNext()) {
				buf.append(", ");
			}
		}
		return buf.toString();
	}

	@Override
	public String toString()
	{
		return getPrintableFileList();
	}
}
