/*
 * Fixes configuration locations once, when the class loads: the conf directory, the access point
 * models directory and a user updates folder that is created if missing. It then offers files,
 * streams, strings and parsed XML from those locations. Each directory name comes from a system
 * property, then an environment variable of the same name, then a relative default. Parsed XML
 * documents are cached by file name through weak references, so a file is parsed again after the
 * garbage collector clears its document.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.support.AntennaUpdater;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;

import org.slf4j.LoggerFactory;

public class ConfigurationHelper {

    private static final String ANTENNAS_FOLDER_NAME = "antennas";
    public static final String AP_TYPES_XML_NAME = "accessPointTypes.xml";
    @SuppressWarnings("nls")
    public static final String CONF_FOLDER_NAME = "conf";
    private static final Path USER_UPDATES_FOLDER = Path.of("updates");
    /**
     * Static fields initialise in textual order, so USER_UPDATES_FOLDER must stay above this line;
     * otherwise resolve would receive null. Loading the class also creates the folder.
     */
    public static final Path USER_UPDATES_PATH = userUpdatesPath();

    private static Path userUpdatesPath() {
        Path path = FilePathsUtil.getCustomSettingsLocation().resolve(USER_UPDATES_FOLDER);
        File file = path.toFile();
        if (!file.exists()) {
            // The result of mkdirs is ignored, so the path is returned even if creation failed.
            file.mkdirs();
        }
        return path;
    }

    @SuppressWarnings("nls")
    private static final String CONF_DIR_PROPERTY = "com.sellenia.conf.dir";
    /**
     * The default "conf" is relative and so resolves against the process working directory.
     */
    public static final String CONF_DIR_NAME = configurationDirectoryName();

    @SuppressWarnings("nls")
    private static String configurationDirectoryName() {
        String property = System.getProperty(CONF_DIR_PROPERTY);
        if (property != null) {
            return property;
        }
        String envDir = System.getenv(CONF_DIR_PROPERTY);
        if (envDir != null) {
            return envDir;
        }
        return CONF_FOLDER_NAME;
    }

    @SuppressWarnings("nls")
    private static final String SUBMODULE_ACCESS_POINT_MODELS_DIR_PROPERTY = "com.sellenia.submodule.access-point-models.dir";
    public static final String SUBMODULE_ACCESS_POINT_MODELS_DIR = submoduleAccessPointModelsDirectoryName();

    @SuppressWarnings("nls")
    private static String submoduleAccessPointModelsDirectoryName() {
        String property = System.getProperty(SUBMODULE_ACCESS_POINT_MODELS_DIR_PROPERTY);
        if (property != null) {
            return property;
        }
        String envDir = System.getenv(SUBMODULE_ACCESS_POINT_MODELS_DIR_PROPERTY);
        if (envDir != null) {
            return envDir;
        }
        // This relative default also resolves against the working directory.
        return "../access-point-models/classic";
    }

    public static InputStream getConfigFileAsStream(String filename) throws FileNotFoundException {
        File file = new File(CONF_DIR_NAME, filename);
        // The caller owns the returned stream and must close it.
        return new BufferedInputStream(new FileInputStream(file));
    }

    public static String getConfigFileAsString(String filename) throws IOException {
        Path file = Path.of(CONF_DIR_NAME, filename);
        // Files.readString decodes the file as UTF-8.
        return Files.readString(file);
    }

    public static File getConfigFile(String filename) {
        return new File(CONF_DIR_NAME, filename);
    }

    public static File getDownloadedAntennasZip() {
        return AntennaUpdater.ANTENNAS_ZIP_PATH.toFile();
    }

    public static File getInstalledAntennasZip() {
        // This is the copy inside the conf directory, as opposed to the downloaded zip path above.
        return new File(CONF_DIR_NAME, "antennas.zip");
    }

    public static File getSubmoduleAccessPointTypesFile() {
        return new File(SUBMODULE_ACCESS_POINT_MODELS_DIR, AP_TYPES_XML_NAME);
    }

    public static File getSubmoduleAntennaTypeDirectory() {
        return new File(SUBMODULE_ACCESS_POINT_MODELS_DIR, ANTENNAS_FOLDER_NAME);
    }

    /**
     * Entries are never removed; a cleared reference stays under its key until the same file is
     * loaded again and the entry is overwritten.
     */
    private static final Map<String, WeakReference<Document>> cache = new HashMap<>();

    public static Document getXmlConfigFileAsDocument(String filename) throws FileNotFoundException {
        Document result;
        // A key whose referent has been collected falls through and the file is parsed again.
        if ((cache.containsKey(filename)) && ((result = cache.get(filename).get()) != null)) {
            return result;
        }
        Builder builder = new Builder();
        InputStream input = null;
        try {
            input = getConfigFileAsStream(filename);
        } catch (FileNotFoundException e) {
            LoggerFactory.getLogger(ConfigurationHelper.class).warn(filename + " not found");
            // A missing file is logged and rethrown unchanged, while read or parse errors are
            // wrapped in RuntimeException.
            throw e;
        }
        try {
            result = builder.build(input);
        } catch (ParsingException | IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The stream is closed after both a successful and a failed parse.
            IOUtils.closeIgnoringException(input);
        }
        cache.put(filename, new WeakReference<>(result));

        return result;
    }
}
