/*
 * Wraps a File as an entry of a recently used list. Equality and hashCode both follow the file, so
 * they agree, and toString shows the path.
 */
package com.sellenia.commons.recent;

import java.io.File;

/**
 * A recently used file or folder.
 */
public class FileEntry {

    private final File file;

    public FileEntry(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FileEntry && ((FileEntry) other).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
