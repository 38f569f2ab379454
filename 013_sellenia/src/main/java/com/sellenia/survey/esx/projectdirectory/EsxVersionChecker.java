package com.sellenia.survey.esx.projectdirectory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the version entry of an unpacked project.
 */
public class EsxVersionChecker {

    static final String VERSION_ENTRY = "version";

    private final File directory;

    public EsxVersionChecker(File directory) {
        this.directory = directory;
    }

    /** The trimmed version text, or null when the folder has no readable version entry. */
    public String version() {
        File versionFile = new File(directory, VERSION_ENTRY);
        if (!versionFile.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
