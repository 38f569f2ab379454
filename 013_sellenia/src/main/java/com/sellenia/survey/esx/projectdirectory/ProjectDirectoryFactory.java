/*
 * Turns an archive stream into a project directory. ZipTool unpacks it into dir, EsxVersionChecker
 * then reads a version from the unpacked contents, and only a found version yields a
 * ProjectVersion1_xDirectory. Both failure paths try to delete dir before rethrowing or returning.
 */
package com.sellenia.survey.esx.projectdirectory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class ProjectDirectoryFactory {

    private static final Logger LOGGER = Logger.getLogger(ProjectDirectoryFactory.class);

    public ProjectDirectory from(File dir, InputStream in) throws IOException {
        ZipTool tool = new ZipTool(dir);
        try {
            tool.extract(in);
        } catch (IOException e) {
            delete(dir);
            throw e;
        }

        EsxVersionChecker versionChecker = new EsxVersionChecker(dir);
        String version = versionChecker.version();
        // A missing version is reported by returning NullProjectDirectory.INSTANCE, not by an
        // exception.
        if (version == null) {
            delete(dir);
            return NullProjectDirectory.INSTANCE;
        }

        return create(dir);
    }

    /**
     * A failed delete is only logged, so it changes the outcome of neither caller path.
     */
    private void delete(File file) {
        if (!file.delete()) {
            LOGGER.warn("failed to delete " + file);
        }
    }

    public ProjectDirectory create(File dir) {
        return new ProjectVersion1_xDirectory(dir);
    }

}
