/*
 * Exposes a single file as a preferences entry and opens a new stream on each call, which the
 * caller then owns and must close. If the file cannot be opened, the shared empty stream instances
 * are returned in place of a FileNotFoundException.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.commons.io.EmptyInputStream;
import com.sellenia.commons.io.EmptyOutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePreferencesEntry implements PreferencesEntry {

    private File file;

    public FilePreferencesEntry(File file) {
        this.file = file;
    }

    @Override
    public InputStream openInputStream() {
        return openInputStream(file);
    }

    @Override
    public OutputStream openOutputStream() {
        return openOutputStream(file);
    }

    /**
     * FileOutputStream truncates an existing file, so each write replaces the whole entry rather
     * than appending to it.
     */
    private static OutputStream openOutputStream(File file) {
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            return EmptyOutputStream.INSTANCE;
        }
    }

    private static InputStream openInputStream(File file) {
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return EmptyInputStream.INSTANCE;
        }
    }
}
