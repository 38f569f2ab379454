package com.sellenia.survey.esx.projectdirectory;

import java.io.File;
import java.io.IOException;

/**
 * The folder an .esx project is unpacked into, with its version entry and, for the older format, its
 * project.xml and project.properties.
 */
public interface ProjectDirectory {

    File getBaseDirectory();

    /** The version entry of the project, or null when it has none. */
    String getProjectVersion();

    File getProjectXmlFile();

    File getProjectPropertiesFile();

    /** Deletes the folder and everything in it. */
    void clear() throws CleanUpException;

    /** Packs the folder's files into an .esx (zip) file. */
    void zipTo(File file) throws IOException;
}
