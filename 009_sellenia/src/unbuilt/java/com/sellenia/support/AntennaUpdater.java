/*
 * Compares the last-modified time of a remote antennas archive with the local copy. When the
 * remote one is newer, it downloads that archive and an access point types file into the user
 * updates directory. The remote time comes from the archive's URL connection, and the local time
 * from the updated archive, else from the bundled one in the installation conf directory.
 * Downloads go to temporary sibling files stamped with the remote time and are then moved into
 * place. After a download the two times compare equal, so no update is reported until the remote
 * changes.
 */
package com.sellenia.support;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.project.ConfigurationHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads and saves updated antennas and access point types from website.
 */
public class AntennaUpdater {

    private static final Logger LOG = LoggerFactory.getLogger(AntennaUpdater.class);
    /**
     * Overridable through the antennasUrl system property; every remote URL below is built from
     * it.
     */
    private static final String BASE_URL = System.getProperty("antennasUrl", "https://updates.example/download/pro/accessPointAndAntenna/");
    public static final String RELEASE_NOTES_URL = BASE_URL + "Antennas%20And%20APs%20Release%20Notes.html";

    public static final Path ANTENNAS_ZIP_PATH = ConfigurationHelper.USER_UPDATES_PATH.resolve("antennas.zip");
    public static final Path ACCESS_POINT_TYPES_PATH = ConfigurationHelper.USER_UPDATES_PATH.resolve("accessPointTypes.xml");

    private static final String ANTENNAS_ZIP_URL = BASE_URL + "antennas.zip";
    private static final String ACCESS_POINT_TYPES_URL = BASE_URL + "accessPointTypes.xml";

    private final URL remoteAntennasUrl;
    private final URL remoteAccessPointTypesUrl;
    private final Path bundledAntennasZipPath;

    /**
     * Errors while building the URLs or resolving the installation path are logged and rethrown
     * unchecked, so construction fails outright.
     */
    public AntennaUpdater() {
        try {
            remoteAntennasUrl = new URL(ANTENNAS_ZIP_URL);
            remoteAccessPointTypesUrl = new URL(ACCESS_POINT_TYPES_URL);
            bundledAntennasZipPath = FilePathsUtil.getInstallationDirectoryPath().resolve(ConfigurationHelper.CONF_DIR_NAME).resolve("antennas.zip");
        } catch (IOException e) {
            LOG.error("Error creating AntennaService", e);
            throw new RuntimeException(e);
        }
    }

    public boolean isRemoteUpdateAvailable() {
        // A failed remote lookup yields Instant.MIN, which is after nothing, so a failure reads as
        // no update.
        return getRemoteLastModified().isAfter(getLocalLastModified());
    }

    public void downloadAntennaData() throws IOException {
        // Both streams are opened before anything is written, so failing to reach either URL
        // leaves the local files untouched.
        try (BufferedInputStream remoteAntennasStream = new BufferedInputStream(remoteAntennasUrl.openStream());
             BufferedInputStream remoteAccessPointTypesStream = new BufferedInputStream(remoteAccessPointTypesUrl.openStream())) {

            Path tempAntennasPath = ANTENNAS_ZIP_PATH.resolveSibling("antennas-temp.zip");
            Path tempAccessPointTypesPath = ACCESS_POINT_TYPES_PATH.resolveSibling("accessPointTypes-temp.xml");

            // Fetched through a second connection to the archive URL; the access point types file
            // is stamped with the same time.
            Instant lastModified = getRemoteLastModified();
            try {
                // First download both files to temporary files
                Files.copy(remoteAntennasStream, tempAntennasPath, StandardCopyOption.REPLACE_EXISTING);
                Files.setLastModifiedTime(tempAntennasPath, FileTime.from(lastModified));

                Files.copy(remoteAccessPointTypesStream, tempAccessPointTypesPath, StandardCopyOption.REPLACE_EXISTING);
                Files.setLastModifiedTime(tempAccessPointTypesPath, FileTime.from(lastModified));

                // Only when the copy has succeeded both files are moved to their final location
                Files.move(tempAntennasPath, ANTENNAS_ZIP_PATH, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                Files.move(tempAccessPointTypesPath, ACCESS_POINT_TYPES_PATH, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // Any partial temporary file is removed before the wrapped exception is thrown.
                Files.deleteIfExists(tempAntennasPath);
                Files.deleteIfExists(tempAccessPointTypesPath);

                throw new IOException("Error when downloading and saving antennas", e);
            }
        }
    }

    private Instant getRemoteLastModified() {
        try {
            return Instant.ofEpochMilli(remoteAntennasUrl.openConnection().getLastModified());
        } catch (IOException e) {
            LOG.error("Error opening connection to remote antennas", e);
            return Instant.MIN;
        }
    }

    private Instant getLocalLastModified() {
        try {
            if (Files.exists(ANTENNAS_ZIP_PATH)) {
                return Files.getLastModifiedTime(ANTENNAS_ZIP_PATH).toInstant();
            } else if (Files.exists(bundledAntennasZipPath)) {
                return Files.getLastModifiedTime(bundledAntennasZipPath).toInstant();
            }
            // With no local archive at all the result is EPOCH, so any later remote time counts as
            // newer.
            return Instant.EPOCH;
        } catch (IOException e) {
            LOG.error("Error fetching last modified time from antennas", e);
            return Instant.EPOCH;
        }
    }
}
