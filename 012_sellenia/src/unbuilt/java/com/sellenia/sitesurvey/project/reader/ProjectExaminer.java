/*
 * Tells whether a file is a project archive by streaming it through ProjectZipReader with this
 * handler and noting whether a project entry was handed back. Digest and map image entries are
 * ignored; only handleProject sets the flag, so isEsxProject means something only after read has
 * run.
 */
package com.sellenia.sitesurvey.project.reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ProjectExaminer implements ProjectEntryHandler {

    private boolean projectFound;
    
    @Override
    public void handleDigest(InputStream digestInputStream)
            throws IOException {
    }

    @Override
    public void handleMapImage(long imageId, InputStream imageInputStream) throws IOException {
    }

    @Override
    public void handleProject(InputStream projectInputStream)
            throws IOException {
        // Set once and never cleared, so one project entry anywhere in the archive is enough.
        projectFound = true;
    }
    
    public boolean isEsxProject() {
        return projectFound;
    }
    
    public static boolean isEsxFile(File project) {
        ProjectExaminer e = new ProjectExaminer();
        ProjectZipReader r = new ProjectZipReader();
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(project);
        } catch (FileNotFoundException e1) {
            // A missing file, or any read failure below, counts as not a project rather than an
            // error.
            return false;
        }
        try {
            r.read(inputStream, e);
        } catch (IOException e1) {
            return false;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e1) {
                // ignore
            }
        }
        return e.isEsxProject();
    }
}
