package com.sellenia.sitesurvey.ui.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

/**
 * A file of the open project's working folder, handed to a remote storage for export.
 */
public class FileToExport implements ProjectFile {

    private final File file;

    public FileToExport(File file) {
        this.file = file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public InputStream getData() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public long getSize() {
        return file.length();
    }

    @Override
    public Optional<String> getMd5Hash() {
        return Optional.empty();
    }
}
