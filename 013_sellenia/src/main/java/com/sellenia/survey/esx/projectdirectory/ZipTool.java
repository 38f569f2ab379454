/*
 * Unpacks a zip stream into one directory and records every path it writes so that clean can
 * delete them later. extract creates the directory if it is absent and hands each entry to
 * handleEntry, which checks the path, records it, and then creates a directory or copies the
 * bytes. The File and Path overloads open the file and delegate to the stream version. The record
 * is never cleared, so one instance serves one extraction.
 */
package com.sellenia.survey.esx.projectdirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class ZipTool {

	private static final Logger LOGGER = Logger.getLogger(ZipTool.class);

	private final File directory;
	private List<File> fileList = new LinkedList<>();

	public ZipTool(File directory) {
		this.directory = directory;
	}

	public void extract(InputStream in)	throws IOException {
		// Any earlier extract that recorded entries makes this call throw.
		if (!fileList.isEmpty()) {
			throw new IOException("Old files still exist.");
		}
		if (!directory.exists()) {
			mkdirs(directory);
		} else if (!directory.isDirectory()) {
			throw new IOException("Not directory: " + directory);
		}
		ZipInputStream zipIn = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = zipIn.getNextEntry()) != null) {
			handleEntry(zipIn, entry);
			zipIn.closeEntry();
		}
		// Entries are recorded in archive order. When an archive lists a directory before its
		// contents, reversing lets clean delete the contents first, because File.delete fails on a
		// non-empty directory.
		Collections.reverse(fileList);
	}


    public void extract(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)){
            extract(is);
        }
    }

    public void extract(Path file) throws IOException {
        extract(file.toFile());
    }

	private void handleEntry(InputStream zipIn, ZipEntry entry) throws FileNotFoundException, IOException {
		// Both slash kinds become the platform separator; quoteReplacement keeps a backslash
		// separator literal in the replacement.
		String entryName = entry.getName().replaceAll("[\\\\/]", Matcher.quoteReplacement(File.separator));
		// Example: with directory /tmp/p, entry "../x" resolves to /tmp/x and fails the check
		// below. The appended separator also stops a sibling such as /tmp/p2 from passing.
		File file = new File(directory, entryName);
		// reject entries that would be written outside the target directory
		if (!file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
			throw new IOException("Entry outside target directory: " + entry.getName());
		}
		fileList.add(file);
		if (entry.isDirectory()) {
			if (!file.isDirectory()) {
				mkdirs(file);
			}
		} else {
			if (!file.getParentFile().exists()) {
				mkdirs(file.getParentFile());
			}
            // Copies only up to the end of the current entry, because ZipInputStream reads stop
            // there; an existing file is overwritten.
            Files.copy(zipIn, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private void mkdirs(File file) throws IOException {
		if (!file.mkdirs()) {
			throw new IOException("failed to created directory " + file);
		}
	}

	public File[] listFiles() {
		return directory.listFiles();
	}

	public File fileForName(String name) {
		return new File(directory, name);
	}

	/**
	 * Deletes the recorded paths and then the directory itself; each failure is logged and
	 * skipped.
	 */
	public void clean() {
		for (File file : fileList) {
			delete(file);
		}
		delete(directory);
	}
	
	private void delete(File file) {
		if (!file.delete()) {
			LOGGER.warn("Was not able to delete: " + file);
		}
	}
}
