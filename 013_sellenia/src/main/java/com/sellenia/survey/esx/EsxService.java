/*
 * Static helpers that turn an esx stream or folder into a ProjectDirectory and read its property
 * records from a BinaryStore. extract unpacks into a work directory in stages. It cleans the
 * directory, migrates version 1.0 projects in place and passes other known versions through. An
 * unknown version has its files removed and is rejected with an IOException. The property readers
 * fall back to empty property objects when a record is missing. Only the project properties reader
 * turns other I/O failures into RuntimeException; the visualization reader logs them.
 */
package com.sellenia.survey.esx;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.project.properties.EsxProperties;
import com.sellenia.sitesurvey.project.properties.VisualizationProperties;
import com.sellenia.survey.esx.migration.MigrationFrom1_0To1_1;
import com.sellenia.survey.esx.projectdirectory.CleanUpException;
import com.sellenia.survey.esx.projectdirectory.ProjectDirectory;
import com.sellenia.survey.esx.projectdirectory.ProjectDirectoryFactory;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.apache.log4j.Logger;

public class EsxService {

    private static final Logger LOG = Logger.getLogger(EsxService.class);

    public static ProjectDirectory from(InputStream in, File applicationWorkDir)
            throws IOException
    {
        // The work directory is cleaned before unpacking; extract cleans it once itself and again
        // through this call.
        checkDirectoryEmptiness(applicationWorkDir.toPath());
        ProjectDirectoryFactory factory = new ProjectDirectoryFactory();
        return factory.from(applicationWorkDir, in);
    }

    public static ProjectDirectory fromDirectory(File projectDirectory)
            throws IOException
    {
        ProjectDirectoryFactory factory = new ProjectDirectoryFactory();
        return factory.create(projectDirectory);
    }

    public static ProjectDirectory fromDirectory(Path projectDirectory) throws IOException
    {
        return fromDirectory(projectDirectory.toFile());
    }

    public static ProjectDirectory extract(InputStream in, File applicationWorkDir)
            throws IOException
    {
        checkDirectoryEmptiness(applicationWorkDir.toPath());
        ProjectDirectory directory = from(in, applicationWorkDir);
        // The literal string 1.0 is checked before any EsxVersion lookup. Such projects are
        // migrated to 1.1 and returned without the known-version check.
        if ("1.0".equals(directory.getProjectVersion())) {
            MigrationFrom1_0To1_1 migration = new MigrationFrom1_0To1_1(directory);
            migration.migrate();
            return directory;
        }
        if (EsxVersion.fromString(directory.getProjectVersion()) != null) {
            return directory;
        } else {
            // For an unknown version the unpacked files are deleted. A failed cleanup is only
            // logged, and the IOException is still thrown.
            try {
                directory.clear();
            } catch (CleanUpException e) {
                LOG.warn("error in deleting temporary files: " + e.getPrintableFileList());
            }
            throw new IOException("Unknown file version");
        }
    }

    /**
     * A missing properties record gives empty EsxProperties, while any other I/O failure becomes
     * an unchecked RuntimeException.
     */
    public static EsxProperties parseEsxProperties(BinaryStore binaryStore) {
        try {
            return parseEsxProperties(binaryStore.openProjectPropertiesInputStream());
        } catch (RecordNotFoundException e) {
            return new EsxProperties();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The stream is closed in every case. A close failure is rethrown as RuntimeException, which
     * replaces any load exception already in flight.
     */
    public static EsxProperties parseEsxProperties(InputStream in) {
        try {
            try {
                EsxProperties properties = new EsxProperties();
                properties.load(in);
                return properties;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static VisualizationProperties parseEsxVisualizationProperties(
            BinaryStore binaryStore)
    {

        // Here every failure is logged and ends in fresh empty VisualizationProperties. A null
        // stream is skipped, and try-with-resources does not close a null resource.
        try (InputStream inputStream =
                binaryStore.openVisualizationPropertiesInputStream())
        {
            VisualizationProperties properties = new VisualizationProperties();
            if (inputStream != null) {
                properties.load(inputStream);
            }
            return properties;
        } catch (RecordNotFoundException e) {
            LOG.info("Properties file was not found " + e.getMessage()); //$NON-NLS-1$
        } catch (IOException e) {
            LOG.error("Exception occured during properties file reading: " //$NON-NLS-1$
                                    + e.getMessage());
        }

        return new VisualizationProperties();
    }

    public static void checkDirectoryEmptiness(Path directory) {
        FilePathsUtil.cleanupDirectory(directory);
    }
}
