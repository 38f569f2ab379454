/*
 * Maps each kind of project record (survey XML, survey recordings, spectrum data, map images,
 * project files, version, algorithm data) to a file name under a directory reached through a
 * FileManager, and hands out buffered streams over those files. Names are built from MessageFormat
 * patterns filled with ID.toParseableString(). Read paths turn FileNotFoundException into
 * RecordNotFoundException, so a missing file appears to callers as a missing record. Survey ids
 * are found by listing files that match survey-<digits>.xml.
 */
package com.sellenia.survey.esx.store;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.survey.model.entity.ID;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileBinaryStore implements BinaryStore {

    /**
     * Subdirectory name; algorithm entries are read as "algorithm/<name>" through
     * openSubComponentDataInputStream.
     */
    public static final String ALGORITHM_DIR = "algorithm";

    /**
     * Public so InMemoryBinaryStore can reuse these strings as its key types.
     */
    public static final String MAPIMAGE_PREFIX = "mapimage-";

    public static final String SURVEY_PREFIX = "survey-";

    /**
     * Fixed names of project-wide files, with no survey or map id in them.
     */
    public static final String PROJECT_XML = "project.xml";
    public static final String PROJECT_PROPERTIES = "project.properties";
    /**
     * Suffixes fill slot {1} of SURVEY_SPECTRUM_FILENAME_FORMAT, e.g. "survey-<id>-maxpower.bin".
     */
    public static final String INTERFERER_SUFFIX = "interferers";
    public static final String MAXPOWER_SUFFIX = "maxpower";
    public static final String DUTYCYCLE_SUFFIX = "dutycycle";
    public static final String AVGPOWER_SUFFIX = "avgpower";
    public static final String SURVEY_MIMO_SUFFIX = "mimo";

    /**
     * For an id whose parseable string is 42 and the suffix "avgpower", this yields
     * "survey-42-avgpower.bin".
     */
    private static final MessageFormat SURVEY_SPECTRUM_FILENAME_FORMAT =
        new MessageFormat("survey-{0}-{1}.bin");

    /**
     * Version record name, used as-is as the file name.
     */
    public static final String VERSION = "version";

    private static MessageFormat SURVEY_XML_FILENAME_FORMAT =
        new MessageFormat("survey-{0}.xml");

    private static MessageFormat SURVEY_FILENAME_FORMAT =
        new MessageFormat("survey-{0}.bin");

    private static MessageFormat SURVEY_MIMO_FILENAME_FORMAT =
            new MessageFormat("survey-{0}-mimo.bin");

    /**
     * Id 7 with format "png" gives "mapimage-7.png"; an empty format gives "mapimage-7.", which
     * findMapImageFile uses as a prefix.
     */
    private static MessageFormat MAPIMAGE_FILENAME_FORMAT =
        new MessageFormat(MAPIMAGE_PREFIX + "{0}.{1}");

    private static MessageFormat SURVEY_SIGNAL_STATISTICS_FORMAT =
        new MessageFormat(SURVEY_PREFIX + "{0}-cache.bin");

    /**
     * Only digits may sit between the prefix and ".xml". "survey-42.xml" matches with group 1 =
     * "42", but "survey-42-ping.xml" does not.
     */
    private static final Pattern SURVEY_FILE_PATTERN =
        Pattern.compile(SURVEY_PREFIX + "(\\d+)\\.xml");

    /**
     * All file access except reading map images goes through this manager.
     */
    private final FileManager fileManager;

    /**
     * Builds its own FileManager rooted at baseDirectory.
     */
    public FileBinaryStore(File baseDirectory) {
        this.fileManager = FileManager.create(baseDirectory);
    }

    public FileBinaryStore(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public List<ID> listSurveyIds() {
        // The filter keeps only survey XML files, so binary and cache files with the same id are
        // not counted twice.
        File[] files = fileManager.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return SURVEY_FILE_PATTERN.matcher(name).matches();
            }
        });
        // A second match is needed because the filter only returns true/false and does not keep
        // the captured digits.
        List<ID> results = new ArrayList<ID>(files.length);
        for (File each : files) {
            String name = each.getName();
            Matcher matcher = SURVEY_FILE_PATTERN.matcher(name);
            if (matcher.matches()) {
                results.add(ID.parse(matcher.group(1)));
            }
        }
        return results;
    }

    @Override
    public InputStream openSurveyXmlInputStream(ID id)
        throws RecordNotFoundException, IOException {
        return createInputStream(createSurveyXmlFileName(id));
    }

    @Override
    public OutputStream openSurveyRecordingOutputStream(ID id)
        throws IOException {
        // The returned stream is buffered, so data may not reach the file until the caller flushes
        // or closes it.
        return createOutputStream(createSurveyBinFileName(id));
    }

    @Override
    public InputStream openSurveyRecordingInputStream(ID id)
        throws IOException,
        RecordNotFoundException {
        return createInputStream(createSurveyBinFileName(id));
    }

    @Override
    public OutputStream openSurveyRecordingSpectrumAveragePowerOutputStream(ID id)
        throws IOException {
        // The three spectrum streams differ only in the suffix passed to createSpectrumFilename.
        return createOutputStream(createSpectrumFilename(id, AVGPOWER_SUFFIX));
    }

    @Override
    public OutputStream openSurveyRecordingSpectrumDutyCycleOutputStream(ID id)
        throws IOException {
        return createOutputStream(createSpectrumFilename(id, DUTYCYCLE_SUFFIX));
    }

    @Override
    public OutputStream openSurveyRecordingSpectrumMaximumPowerOutputStream(ID id)
        throws IOException {
        return createOutputStream(createSpectrumFilename(id, MAXPOWER_SUFFIX));
    }

    @Override
    public InputStream openSurveyRecordingSpectrumAveragePowerInputStream(ID id)
        throws IOException,
        RecordNotFoundException {
        return createInputStream(createSpectrumFilename(id, AVGPOWER_SUFFIX));
    }

    @Override
    public InputStream openSurveyRecordingSpectrumDutyCycleInputStream(ID id)
        throws IOException,
        RecordNotFoundException {
        return createInputStream(createSpectrumFilename(id, DUTYCYCLE_SUFFIX));
    }

    @Override
    public InputStream openSurveyRecordingSpectrumMaximumPowerInputStream(ID id)
        throws IOException,
        RecordNotFoundException {
        return createInputStream(createSpectrumFilename(id, MAXPOWER_SUFFIX));
    }

    @Override
    public InputStream openSurveyRecordingInterferersInputStream(ID id)
        throws RecordNotFoundException,
        IOException {
        // Interferers share the spectrum naming, giving "survey-<id>-interferers.bin".
        return createInputStream(createSpectrumFilename(id, INTERFERER_SUFFIX));
    }

    @Override
    public OutputStream openSurveyRecordingInterferersOutputStream(ID id)
        throws IOException {
        return createOutputStream(createSpectrumFilename(id, INTERFERER_SUFFIX));
    }

    @Override
    public InputStream openMapImageInputStream(ID mapId)
        throws RecordNotFoundException, IOException {
        // The image extension is not known when reading, so the file is found by its name prefix.
        File file = findMapImageFile(mapId);
        if (file == null) {
            throw new RecordNotFoundException();
        }
        // Opened with the File overload, which wraps FileInputStream directly rather than asking
        // fileManager.
        return createInputStream(file);
    }

    @Override
    public OutputStream openMapImageOutputStream(ID mapId, String fileSuffix)
        throws IOException {
        // fileSuffix becomes the file extension, e.g. "jpg" gives "mapimage-<id>.jpg".
        return createOutputStream(createImageFileName(mapId, fileSuffix));
    }

    @Override
    public void copyImageToDir(ID sourceId, File targetDir, ID targetId)
        throws IOException {
        // With no image for sourceId the method returns quietly instead of throwing.
        File sourceFile = findMapImageFile(sourceId);
        if (sourceFile == null) {
            return;
        }
        // The copy keeps the source file's name, so the source id and extension carry over into
        // targetDir.
        File targetFile = new File(targetDir, sourceFile.getName());
        IOUtils.copy(sourceFile, targetFile);
    }

    @Override
    public InputStream openProjectPropertiesInputStream()
        throws RecordNotFoundException, IOException {
        return createInputStream(PROJECT_PROPERTIES);
    }

    @Override
    public OutputStream openProjectPropertiesOutputStream()
        throws IOException {
        return createOutputStream(PROJECT_PROPERTIES);
    }

    @Override
    public OutputStream openSignalStatisticsOutputStream(ID surveyId)
        throws IOException {
        return createOutputStream(
            createSignalStatisticsFileName(surveyId));
    }

    @Override
    public InputStream openSignalStatisticsInputStream(ID surveyId)
        throws IOException, RecordNotFoundException {
        return createInputStream(createSignalStatisticsFileName(surveyId));
    }

    @Override
    public InputStream openProjectXmlInputStream()
        throws RecordNotFoundException {
        // Unlike most read methods, this one declares only RecordNotFoundException.
        return createInputStream(PROJECT_XML);
    }

    @Override
    public OutputStream openProjectXmlOutputStream()
        throws FileNotFoundException {
        return createOutputStream(PROJECT_XML);
    }

    @Override
    public InputStream openAlgorithmDataInputStream(String name)
        throws RecordNotFoundException, IOException {
        return openSubComponentDataInputStream(ALGORITHM_DIR, name);
    }

    @Override
    public List<String> listAlgorithmDataEntries() {
        return listSubComponentEntries(ALGORITHM_DIR);
    }

    @Override
    public InputStream openSubComponentDataInputStream(
        String componentName, String name)
        throws RecordNotFoundException, IOException {
        // Sub-component data lives at "<component>/<name>", e.g. "algorithm/model.dat", relative
        // to the base directory.
        return createInputStream(componentName + "/" + name);
    }

    @Override
    public List<String> listSubComponentEntries(String componentName) {
        return fileManager.listEntries(componentName);
    }

    @Override
    public void close() {
        // Closing hands cleanup of the directory to fileManager.deleteAndClose.
        fileManager.deleteAndClose();
    }

    private BufferedOutputStream createOutputStream(String filename)
        throws FileNotFoundException {
        // A failure to open for writing surfaces as FileNotFoundException; only reads convert it.
        return new BufferedOutputStream(fileManager.openOutputStream(filename));
    }

    private BufferedInputStream createInputStream(String filename)
        throws RecordNotFoundException {
        try {
            return new BufferedInputStream(
                fileManager.openInputStream(filename));
        } catch (FileNotFoundException e) {
            // The original exception is not attached here, unlike the File overload below.
            throw new RecordNotFoundException();
        }
    }

    private BufferedInputStream createInputStream(File file)
        throws RecordNotFoundException {
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            // Keeps the FileNotFoundException as the cause.
            throw new RecordNotFoundException(e);
        }
    }

    /**
     * Public and static so other code can compute the interferers file name without a store
     * instance.
     */
    public static String createSpectrumInterferersFilename(ID id) {
        return createSpectrumFilename(id, INTERFERER_SUFFIX);
    }

    public static String createSpectrumFilename(
        ID id, String spectrumTypeSuffix) {
        return SURVEY_SPECTRUM_FILENAME_FORMAT.format(new Object[] {
            id.toParseableString(), spectrumTypeSuffix
        });
    }

    private File findMapImageFile(ID mapId) {
        // The trailing dot in "mapimage-1." keeps id 1 from matching "mapimage-12.png".
        final String fileNameStart = createImageFileName(mapId, "");
        File[] files = fileManager.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith(fileNameStart);
            }
        });
        // A null listing is treated like an empty one. If several extensions exist for one id, the
        // first file the listing returns wins.
        if (files != null && files.length != 0) {
            return files[0];
        }
        return null;
    }

    private String createSurveyXmlFileName(ID id) {
        return SURVEY_XML_FILENAME_FORMAT.format(
            new Object[] { id.toParseableString() });
    }

    /**
     * Gives "survey-<id>.bin", the main recording file.
     */
    public static String createSurveyBinFileName(ID id) {
        return SURVEY_FILENAME_FORMAT.format(
            new Object[] { id.toParseableString() });
    }

    /**
     * Yields the same name as createSpectrumFilename(id, SURVEY_MIMO_SUFFIX).
     */
    public static String createSurveyMimoFileName(ID surveyId) {
        return SURVEY_MIMO_FILENAME_FORMAT.format(
                new Object[]{ surveyId.toParseableString() });
    }

    /**
     * Protected so InMemoryBinaryStore in the same package can build file names for the images it
     * copies out.
     */
    protected static String createImageFileName(ID mapId, String formatName) {
        return MAPIMAGE_FILENAME_FORMAT.format(
            new Object[] { mapId.toParseableString(), formatName });
    }

    /**
     * Gives "survey-<id>-cache.bin".
     */
    public static String createSignalStatisticsFileName(ID surveyId) {
        return SURVEY_SIGNAL_STATISTICS_FORMAT.format(
            new Object[] { surveyId.toParseableString() });
    }

    @Override
    public OutputStream openVersionOutputStream() throws IOException {
        return createOutputStream(VERSION);
    }

    @Override
    public InputStream openVersionInputStream() throws RecordNotFoundException {
        return createInputStream(VERSION);
    }

    public File getBaseDirectory() {
        return fileManager.getBaseDirectory();
    }

    @Override
    public OutputStream openSurveyRecordingMimoOutputStream(ID surveyId) throws IOException {
        return createOutputStream(createSurveyMimoFileName(surveyId));
    }

    @Override
    public InputStream openSurveyRecordingMimoInputStream(ID surveyId) throws RecordNotFoundException, IOException {
        return createInputStream(createSurveyMimoFileName(surveyId));
    }

    @Override
    public InputStream openPingSessionInputStream(ID surveyId) throws RecordNotFoundException, IOException {
        // Builds "survey-<id>-ping.xml" with String.format instead of a MessageFormat constant.
        return createInputStream(String.format("%s%s-ping.xml", SURVEY_PREFIX, surveyId.toParseableString()));
    }
}
