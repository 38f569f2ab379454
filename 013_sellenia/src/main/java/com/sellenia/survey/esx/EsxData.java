/*
 * Holds an opened project's BinaryStore and loads it into a SiteSurveyDomain. The store comes
 * either from an existing folder or from a stream extracted into a work directory. The stored
 * version string picks the reader: versions below 2.0 go through the XML reader, which also
 * applies visualization and project properties, and later ones through ProjectJsonParser. Only the
 * legacy path sets the parser field. Until that happens, hasRtlsData returns false and
 * getInvalidTracks returns an empty map. clear closes the store.
 */
package com.sellenia.survey.esx;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.project.UnsupportedProjectFileException;
import com.sellenia.sitesurvey.project.UnsupportedProjectFileReason;
import com.sellenia.sitesurvey.project.json.ProjectJsonParser;
import com.sellenia.sitesurvey.project.properties.EsxProperties;
import com.sellenia.sitesurvey.project.properties.VisualizationProperties;
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.sitesurvey.project.reader.BinaryStoreMapImageResourceLoader;
import com.sellenia.sitesurvey.project.reader.BinaryStoreNoteImageResourceLoader;
import com.sellenia.sitesurvey.project.reader.ProjectSiteSurveyDomainReader;
import com.sellenia.sitesurvey.project.reader.ProjectXmlParser;
import com.sellenia.sitesurvey.project.reader.ProjectXmlParserFactory;
import com.sellenia.survey.esx.projectdirectory.ProjectDirectory;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.FileBinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.log4j.Logger;

public class EsxData {
    private static final Logger LOGGER = Logger.getLogger(EsxData.class);

    private final BinaryStore binaryStore;
    private final TaskService taskService;
    /**
     * Stays null unless parseLegacyDomainModel has run on this instance.
     */
    private ProjectXmlParser parser = null;

    public EsxData(BinaryStore binaryStore, TaskService taskService) {
        this.binaryStore = binaryStore;
        this.taskService = taskService;
    }

    public static EsxData openFromFolder(File projectDirectory, TaskService taskService)
            throws IOException
    {
        // Uses the folder in place, with none of the work-directory cleanup, migration or version
        // rejection that open performs through extract.
        ProjectDirectory projectDir = EsxService.fromDirectory(projectDirectory);
        BinaryStore binaryStore = new FileBinaryStore(projectDir.getBaseDirectory());
        return new EsxData(binaryStore, taskService);
    }

    public static EsxData open(InputStream in, File applicationWorkDirectory)
            throws IOException
    {
        return open(in, applicationWorkDirectory, new DefaultTaskService());
    }

    public static EsxData open(InputStream in, File applicationWorkDirectory, TaskService taskService)
            throws IOException
    {
        // Extraction cleans the work directory, migrates 1.0 projects and rejects unknown versions
        // before the store is built on the result.
        ProjectDirectory projectDir = EsxService.extract(in, applicationWorkDirectory);
        BinaryStore binaryStore = new FileBinaryStore(projectDir.getBaseDirectory());
        return new EsxData(binaryStore, taskService);
    }

    public BinaryStore getBinaryStore() {
        return binaryStore;
    }

    /**
     * The JSON path first checks that the schema version is supported and passes project details
     * to the consumer, then parses. The version record is read here and again inside
     * isEsxXmlVersion.
     */
    public <ProjectHistoryService> void parseDomainModel(SiteSurveyDomain targetDomain, WlanAdapterLookUp visualizationAdapterLookUp, Executor executor, AntennaTypeLookup antennaTypeLookup, Consumer<ProjectDetails> projectDetailsConsumer) throws IOException {
        ImageManager imageManager = new DefaultImageManager();
        BinaryStoreNoteImageResourceLoader binaryStoreNoteImageResourceLoader = new BinaryStoreNoteImageResourceLoader(binaryStore, imageManager);
        EsxVersion version = getVersion();
        if (!isEsxXmlVersion()) {
            ProjectJsonParser projectJsonParser = new ProjectJsonParser(targetDomain, imageManager, taskService, antennaTypeLookup);
            projectJsonParser.validateProjectSchemaVersionSupported(binaryStore, projectDetailsConsumer);
            projectJsonParser.parse(binaryStore, executor);
        } else {
            parseLegacyDomainModel(version, targetDomain, binaryStoreNoteImageResourceLoader, imageManager, visualizationAdapterLookUp, antennaTypeLookup, executor);
        }
    }

    public boolean isEsxXmlVersion() {
        try {
            // A project counts as XML format for any version below VER_2_0. An unreadable or
            // unknown version becomes an unchecked IllegalArgumentException, so callers need not
            // handle the checked exception.
            return !getVersion().isGreaterThanOrEqualTo(EsxVersion.VER_2_0);
        } catch (UnsupportedProjectFileException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean hasRtlsData() {
        return parser == null ? false : parser.hasRtlsElements();
    }

    public Map<Survey, List<Track>> getInvalidTracks() {
        return parser == null ? Collections.emptyMap() : parser.getInvalidTracks();
    }

    /**
     * XOM validity and parse failures, and a missing project record, are all rethrown as
     * IOException so callers handle one type. The finally block closes the stream even when build
     * fails.
     */
    private static Document readProjectXmlDocument(BinaryStore binaryStore)
            throws IOException
    {
        try {
            Builder builder = new Builder();
            InputStream in = binaryStore.openProjectXmlInputStream();
            try {
                return builder.build(in);
            } finally {
                in.close();
            }
        } catch (ValidityException e) {
            throw new IOException(e);
        } catch (ParsingException e) {
            throw new IOException(e);
        } catch (RecordNotFoundException e) {
            throw new IOException(e);
        }
    }

    public void clear() {
        binaryStore.close();
    }

    /**
     * Reads the version record as text. An unrecognised string fails with
     * UNSUPPORTED_SCHEMA_VERSION and the raw value in the message. A missing record or a read or
     * close failure fails with NOT_ESX_PROJECT.
     */
    public EsxVersion getVersion() throws UnsupportedProjectFileException {
        try (InputStream in = binaryStore.openVersionInputStream()) {
            String readString = IOUtils.readString(in);
            EsxVersion esxVersion = EsxVersion.fromString(readString);
            if (esxVersion == null) {
                throw new UnsupportedProjectFileException(Messages.getString("EsxData.FileFormatNotSupportedText") + " version=" + readString, UnsupportedProjectFileReason.UNSUPPORTED_SCHEMA_VERSION);
            }
            return esxVersion;
        } catch (UnsupportedProjectFileException e) {
            // Passed on unchanged so its unsupported-version reason and message are kept.
            throw e;
        } catch (RecordNotFoundException | IOException e) {
            throw new UnsupportedProjectFileException(Messages.getString("EsxData.FileFormatNotSupportedText"), e, UnsupportedProjectFileReason.NOT_ESX_PROJECT);
        }
    }

    /**
     * This overload always reads the whole project through the JSON parser into the given
     * container, with no version check, and leaves the parser field untouched.
     */
    public void parseDomainModel(SiteSurveyDomain targetDomain, WlanAdapterLookUp visualizationAdapterLookUp,
                                 Executor executor, AntennaTypeLookup antennaTypeLookup,
                                 WholeProjectContainer wholeProjectContainer) throws IOException {
        ImageManager imageManager = new DefaultImageManager();
        ProjectJsonParser projectJsonParser = new ProjectJsonParser(targetDomain, imageManager, taskService, antennaTypeLookup, wholeProjectContainer);
        projectJsonParser.parseWholeProject(binaryStore, executor);
    }

    /**
     * Runs in this order: visualization properties, read from the store only from 1.10 on and
     * fresh before that; then the project properties; then the XML parser and document. The
     * extrapolation entry is written into the visualization properties set just above, so it must
     * come after them.
     */
    private void parseLegacyDomainModel(EsxVersion version, SiteSurveyDomain targetDomain, BinaryStoreNoteImageResourceLoader binaryStoreNoteImageResourceLoader, ImageManager imageManager, WlanAdapterLookUp visualizationAdapterLookUp, AntennaTypeLookup antennaTypeLookup, Executor executor) throws IOException {
        if (version.isGreaterThanOrEqualTo(EsxVersion.VER_1_10)) {
            targetDomain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration().setVisualizationProperties(EsxService.parseEsxVisualizationProperties(binaryStore));
        } else {
            targetDomain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration().setVisualizationProperties(new VisualizationProperties());
        }
        EsxProperties esxProperties = EsxService.parseEsxProperties(binaryStore);
        Set<String> groupingLogics = new HashSet<>();
        // Copying into a set collapses duplicate grouping logic names.
        Collections.addAll(groupingLogics, esxProperties.getAutoGroupingLogics());
        targetDomain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration().setEnabledGroupingLogics(groupingLogics);
        targetDomain.getProjectInformation().getActiveProjectInformation().getProjectNotes().setContentFrom(esxProperties.getProjectNotes());
        if (esxProperties.getExtrapolationMode() != null) {
            targetDomain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration().getVisualizationProperties().put("extrapolation_selection", esxProperties.getExtrapolationMode().name());
        }
        // The mere presence of the sampleFile key marks a sample project, whatever its value.
        targetDomain.getProjectInformation().getActiveProjectInformation().setSampleProject(esxProperties.containsKey("sampleFile"));
        // The parser is stored before reading so that hasRtlsData and getInvalidTracks can report
        // on it afterwards.
        parser = ProjectXmlParserFactory.createProjectXmlParser(version, targetDomain, new BinaryStoreMapImageResourceLoader(binaryStore, imageManager), binaryStoreNoteImageResourceLoader, imageManager, visualizationAdapterLookUp, taskService, antennaTypeLookup);
        ProjectSiteSurveyDomainReader.readIntoDomain(targetDomain, readProjectXmlDocument(binaryStore), binaryStore, version, executor, parser);
    }
}
