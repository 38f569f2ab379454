/*
 * The FILE kind of ProjectEntry, identified by a file. The constructor fixes the type to FILE.
 * addAttributes writes the path attribute that ProjectEntry.fromElement reads back into a new
 * File, and equality and hashing follow the file alone.
 */
package com.sellenia.commons.recent;

import nu.xom.Attribute;
import nu.xom.Element;

import java.io.File;

/**
 * A recently used project in a file.
 */
public class LocalProjectEntry extends ProjectEntry {

    private final File file;

    public LocalProjectEntry(File file) {
        super(ProjectEntryType.FILE);
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    protected void addAttributes(Element element) {
        // getPath keeps a relative file relative in the stored element.
        element.addAttribute(new Attribute(PATH, file.getPath()));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LocalProjectEntry && ((LocalProjectEntry) other).file.equals(file);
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
