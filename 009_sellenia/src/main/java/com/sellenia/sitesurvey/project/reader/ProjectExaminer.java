/*
 * Static checks that decide what kind of survey project a zip file, folder, loaded container or
 * directory path holds. Zip files are scanned entry by entry for a project descriptor name, and
 * folders are filtered by the same two names. A container counts when it carries a project, and a
 * directory counts when it holds a .svp file named after itself. The class cannot be instantiated
 * and keeps no state beyond its constants.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.sitesurvey.project.json.ProjectComponent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectExaminer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectExaminer.class);
    private static final String AIRMAGNET_PROJECT_FILE_EXT = ".svp";
    /**
     * Accepts a directory entry only when its name is exactly one of the two descriptor names, so
     * the folder check and the zip check recognise the same names.
     */
    private static final FilenameFilter PROJECT_DESCRIPTOR = (dir, name) -> name.equals("project.xml")
            || name.equals(ProjectComponent.getProjectComponent());

    private ProjectExaminer () {
        // Do nothing.
    }

    /**
     * Check whether a given file looks like an .esx project.
     *
     * @param file a file to be examined.
     * @return true the given file looks like a .esx file, false otherwise.
     */
    public static boolean isEsxFile(File file) {
        boolean isEsxFile = false;
        try (FileInputStream fis = new FileInputStream(file)) {
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            try {
                ZipEntry entry;
                // Every entry is read through to the end even after a match. The flag only ever
                // turns true inside the loop and is never reset there.
                while ((entry = zis.getNextEntry()) != null) {
                    String name = entry.getName();
                    if (name.equals(ProjectComponent.getProjectComponent())
                            || name.equals("project.xml")) {
                        isEsxFile = true;
                    }
                    zis.closeEntry();
                }
            }
            finally {
                zis.close();
            }

            // Reached only when the whole archive was read without an IOException. A failed read
            // goes to the catch block, which logs its own message.
            if (!isEsxFile) {
                LOGGER.error("ESX project descriptor not found in " + file.getName());
            }
        }
        catch (IOException ex) {
            // Probably not an ESX file
            LOGGER.error(
                    String.format("Exception while reading %s," + " this may not be an esx file.",
                            file.getName()), ex);
            isEsxFile = false;
        }
        return isEsxFile;
    }

    public static boolean isEsxFolder(File folder) {
        boolean isEsxFolder = false;
        if (folder.isDirectory()) {
            // True when at least one direct child carries a descriptor name. Anything that is not
            // a directory yields false without listing.
            isEsxFolder = folder.list(PROJECT_DESCRIPTOR).length > 0;
        }
        return isEsxFolder;
    }

    public static boolean isEsxContainer(WholeProjectContainer container) {
        boolean isEsxContainer = false;
        if (container != null && container.getProject() != null) {
            isEsxContainer = true;
        }
        return isEsxContainer;
    }

    public static boolean isAirmagnetProject(String dirName) {
        // With "/" as separator, "/data/site" gives the substring "/site" from the last separator
        // onward, so the checked path is "/data/site/site.svp". The separator kept in the
        // substring joins the two parts.
        String referenceFileName = dirName.substring(dirName.lastIndexOf(File.separator), dirName.length());
        File project = new File(dirName + referenceFileName + AIRMAGNET_PROJECT_FILE_EXT);
        return project.exists();
    }

}
