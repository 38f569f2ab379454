/*
 * Opens a project: the stream is unpacked and migrated by EsxService, wrapped in a
 * FileBinaryStore, and the project XML is parsed eagerly in the constructor. The parseDomainModel
 * methods then build a ProjectSiteSurveyDomainReader that fills a target domain from that
 * document, the store and the version read from the store. getVersion re-reads the version record
 * on every call rather than caching it. clear closes the store.
 */
package com.sellenia.survey.esx;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.reader.BinaryStoreMapImageResourceLoader;
import com.sellenia.sitesurvey.project.reader.MapImageResourceLoader;
import com.sellenia.sitesurvey.project.reader.ProjectSiteSurveyDomainReader;
import com.sellenia.survey.esx.projectdirectory.ProjectDirectory;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.FileBinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class EsxData {

    public static final boolean READ_SURVEYS = true;

    public static EsxData open(InputStream in, File applicationWorkDirectory) throws IOException {
        return open(in, applicationWorkDirectory, new DefaultTaskService());
    }

    public static EsxData open(InputStream in, File applicationWorkDirectory, TaskService taskService) throws IOException {
        // Extraction migrates old formats and rejects unknown versions with an IOException before
        // any store is created.
        ProjectDirectory projectDir = EsxService.extract(in, applicationWorkDirectory);
        BinaryStore binaryStore = new FileBinaryStore(projectDir.getBaseDirectory());

        return new EsxData(binaryStore, taskService);
    }

    private final BinaryStore binaryStore;
    private final Document document;
    private final TaskService taskService;

    public EsxData(BinaryStore binaryStore, TaskService taskService) throws IOException {
        this.binaryStore = binaryStore;
        this.taskService = taskService;
        // Parsing happens at construction, so an instance always holds a document; a missing or
        // malformed project XML makes the constructor throw IOException.
        this.document = readProjectXmlDocument(binaryStore);
    }

    public BinaryStore getBinaryStore() {
        return binaryStore;
    }

    public Document getDocument() {
        return document;
    }

    public void parseDomainModel(SiteSurveyDomain targetDomain, WlanAdapterLookUp visualizationAdapterLookUp,
            Percentage defaultNetworkLoad) throws IOException {

        ProjectSiteSurveyDomainReader projectReader = createProjectSiteSurveyDomainReader(targetDomain, visualizationAdapterLookUp,
                defaultNetworkLoad);
        // getVersion is read afresh here and may be null when the version record is missing or
        // unreadable; an unknown version throws IllegalArgumentException instead.
        projectReader.read(document, binaryStore, getVersion());
    }

    public void parseDomainModel(SiteSurveyDomain targetDomain, WlanAdapterLookUp visualizationAdapterLookUp,
            Percentage defaultNetworkLoad, Executor executor) throws IOException {

        ProjectSiteSurveyDomainReader projectReader = createProjectSiteSurveyDomainReader(targetDomain, visualizationAdapterLookUp,
                defaultNetworkLoad);
        // Same as the overload above except that the executor is handed to the reader.
        projectReader.read(document, binaryStore, getVersion(), executor);
    }

    private ProjectSiteSurveyDomainReader createProjectSiteSurveyDomainReader(SiteSurveyDomain targetDomain,
            WlanAdapterLookUp visualizationAdapterLookUp, Percentage defaultNetworkLoad) {

        // Each parse call builds a fresh image loader and reader, sharing only the binary store
        // and task service of this instance.
        MapImageResourceLoader mapImageResourceLoader = new BinaryStoreMapImageResourceLoader(binaryStore, new DefaultImageManager());
        ProjectSiteSurveyDomainReader result = new ProjectSiteSurveyDomainReader(targetDomain, mapImageResourceLoader, defaultNetworkLoad,
                visualizationAdapterLookUp, taskService);
        return result;
    }

    private static Document readProjectXmlDocument(BinaryStore binaryStore) throws IOException {
        try {
            // The builder parses through the reader configured in createXmlReader.
            Builder builder = new Builder(createXmlReader());

            InputStream in = binaryStore.openProjectXmlInputStream();
            try {
                return builder.build(in);

            } finally {
                // The stream is closed whether build returns or throws.
                in.close();
            }

        } catch (ValidityException e) {
            // ValidityException extends ParsingException, so it must be caught first; all three
            // failures are wrapped so callers handle only IOException.
            throw new IOException(e);

        } catch (ParsingException e) {
            throw new IOException(e);

        } catch (RecordNotFoundException e) {
            throw new IOException(e);
        }
    }

    private static XMLReader createXmlReader() throws IOException {
        try {
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // External entities are not resolved when reading project files
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return reader;
        } catch (SAXException e) {
            // Failure to create a reader or to set either feature surfaces as IOException.
            throw new IOException(e);
        }
    }

    public void clear() {
        // Only the store is closed; the parsed document stays referenced by this instance.
        binaryStore.close();
    }

    public EsxVersion getVersion() {
        try {
            InputStream in = binaryStore.openVersionInputStream();
            try {
                EsxVersion esxVersion = new EsxVersion(IOUtils.readString(in));

                if (esxVersion.isKnown() == false) {
                    // This unchecked exception escapes the catches below, so an unknown version
                    // fails loudly while a missing or unreadable record returns null.
                    throw new IllegalArgumentException(Messages.getString("EsxData.FileFormatNotSupportedText"));
                }

                return esxVersion;

            } finally {
                in.close();
            }

        } catch (RecordNotFoundException e) {
            // A missing version record yields null rather than an exception.
            return null;

        } catch (IOException e) {
            return null;
        }
    }
}
