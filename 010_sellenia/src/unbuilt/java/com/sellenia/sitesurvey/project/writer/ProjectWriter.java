/*
 * Packs a whole site-survey project into one zip archive on a caller's stream. write keeps the
 * given binary store in a field and then adds entries in a fixed order: each survey's XML, binary
 * data, interferers and optional ping file; project.xml; project.properties; a version entry; map
 * images; algorithm data; a README and schema copied from classpath resources; and last, any extra
 * sub-components. A zip stream has only one open entry at a time, so each helper opens and closes
 * its own entries or hands the stream to ZipUtils.writeEntry. Progress is reported after each
 * survey through the task service.
 */
package com.sellenia.sitesurvey.project.writer;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.io.ZipUtils;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.requirements.PositioningRequirementsModel;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.InterfererObservation;
import com.sellenia.sitesurvey.project.properties.EsxProperties;
import com.sellenia.sitesurvey.time.UTCDateTimeFormat;
import com.sellenia.survey.esx.EsxVersion;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.FileBinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.xml.XmlUtil;
import com.sellenia.visualization.VisualizationVariables;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nu.xom.Attribute;
import nu.xom.Element;

import org.apache.log4j.Logger;

public class ProjectWriter {

    private static final Logger LOGGER = Logger.getLogger(ProjectWriter.class);

    private final SiteSurveyDomain siteSurveyDomain;
    private final GroupingLogicFactory groupingLogicFactory;
    /**
     * This field is not final and is set only by write. writeSurveyData and writeAlgorithmData
     * read it, so they work only during a write call.
     */
    private BinaryStore binaryStore;

    private final VisualizationVariables.ExtrapolationMode extrapolationMode;

    /**
     * MessageFormat fills {0} with the latest ESX version string. For a version string "V" the
     * schema entry is named "project_vV.rng".
     */
    private final MessageFormat schemaFileNameFormat = new MessageFormat("project_v{0}.rng");

    private final TaskService taskService;

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list. It is empty when no components
     * are passed, as with the three-argument constructor.
     */
    private final List<ProjectSubComponent> projectSubComponents;

    public ProjectWriter(SiteSurveyDomain siteSurveyDomain, GroupingLogicFactory groupingLogicFactory,
            VisualizationVariables.ExtrapolationMode extrapolationMode) {
        // Uses a DefaultTaskService and no extra sub-components.
        this(siteSurveyDomain, groupingLogicFactory, extrapolationMode, new DefaultTaskService());
    }

    public ProjectWriter(SiteSurveyDomain siteSurveyDomain, GroupingLogicFactory groupingLogicFactory,
            VisualizationVariables.ExtrapolationMode extrapolationMode, TaskService taskService,
            ProjectSubComponent... projectSubComponents) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.groupingLogicFactory = groupingLogicFactory;
        this.extrapolationMode = extrapolationMode;
        this.taskService = taskService;
        this.projectSubComponents = Arrays.asList(projectSubComponents);
    }

    public void write(OutputStream out, BinaryStore binaryStore, String productId, String productVersion)
            throws IOException {
        // The store must be set before writeSurveys runs, because each survey is packed into it
        // and its streams are read back from it.
        this.binaryStore = binaryStore;
        ZipOutputStream zout = new ZipOutputStream(out);
        writeSurveys(zout);
        writeProjectXml(zout);
        writeProjectProperties(zout, productId, productVersion);
        writeProjectVersion(zout);
        writeImages(zout);
        writeAlgorithmData(zout);
        copyResourceToZip(zout, "README.txt", "project-xml-README.txt");
        copyResourceToZip(zout, "project.rng", schemaFileName());
        writeSubComponents(zout);
        // Closing the ZipOutputStream writes the zip's central directory and also closes the
        // caller's stream.
        zout.close();
    }

    private void writeSubComponents(ZipOutputStream zout) throws IOException {
        for (ProjectSubComponent component : projectSubComponents) {
            component.write(zout);
        }
    }

    private void writeSurveys(ZipOutputStream zout) throws IOException {
        // Counts the surveys finished so far, for progress reporting.
        int surveyIndex = 0;
        final SurveyRepository surveyRepository = siteSurveyDomain.getSurveyRepository();
        for (Iterator<Survey> iter = surveyRepository.findAll(); iter.hasNext();) {
            Survey survey = iter.next();
            writeSurveyXml(zout, survey);
            writeSurveyData(zout, survey);
            writeInterfererObservations(zout, survey);
            // A ping entry is written only when the survey's ping session is not the null object,
            // so surveys without pings have no ping file.
            if (!survey.getRecording().getPingSession().isNull()) {
                writePingSession(zout, survey);
            }
            surveyIndex++;
            // When no task is current, progress is skipped. With three surveys, the updates pass
            // (0,3,1), (0,3,2) and (0,3,3).
            Task task = taskService.current();
            if (task != null) {
                task.update(0, siteSurveyDomain.getSurveyRepository().size(), surveyIndex);
            }
        }
    }

    private void writePingSession(ZipOutputStream zout, Survey survey) throws IOException {
        final PingSessionXmlElementFactory xmlElementFactory = new PingSessionXmlElementFactory();
        // Entry name is "survey-" plus the survey's parseable id plus "-ping.xml", which sits next
        // to the survey's "survey-<id>.xml".
        zout.putNextEntry(new ZipEntry(String.format("survey-%s-ping.xml", survey.getId().toParseableString())));
        XmlUtil.write(zout, xmlElementFactory.createPingSessionElement(survey.getRecording().getPingSession()));
        zout.closeEntry();
    }

    private void writeSurveyXml(ZipOutputStream zout, Survey survey) throws IOException {
        final SurveyXmlElementFactory surveyXmlElementFactory = new SurveyXmlElementFactory();
        zout.putNextEntry(new ZipEntry(String.format("survey-%s.xml", survey.getId().toParseableString())));
        XmlUtil.write(zout, surveyXmlElementFactory.createSurveyElement(survey));
        zout.closeEntry();
    }

    private String schemaFileName() {
        return schemaFileNameFormat.format(new Object[] { EsxVersion.LATEST.getVersionString()});
    }

    /**
     * Copies a classpath resource into an entry whose name can differ from the resource's name. If
     * the resource is missing, a warning is logged and the entry is still created, just empty.
     */
    private void copyResourceToZip(ZipOutputStream zout, String zipEntryName, String resourceName) throws IOException {
        zout.putNextEntry(new ZipEntry(zipEntryName));
        // The resource is looked up through the current thread's context class loader, not this
        // class's loader.
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
        if (in != null) {
            try {
                IOUtils.copy(in, zout);
            } finally {
                in.close();
            }
        } else {
            LOGGER.warn("unable to find " + resourceName);
        }
        zout.closeEntry();
    }

    private void writeInterfererObservations(ZipOutputStream zout, Survey survey) throws IOException {
        String entryName = FileBinaryStore
                .createSpectrumInterferersFilename(survey.getId());
        zout.putNextEntry(new ZipEntry(entryName));
        XmlUtil.write(zout, createInterferersElement(survey));
        zout.closeEntry();
    }

    /**
     * Adds one observation element per interferer, in iterator order. A survey with no interferers
     * still gets an empty interferers root.
     */
    private Element createInterferersElement(Survey survey) {
        Iterator<InterfererObservation> obsIter = survey.getRecording().getSpectrumData().getInterfererObservations();
        Element root = new Element("interferers");
        while (obsIter.hasNext()) {
            root.appendChild(createInterfererElement(obsIter.next()));
        }
        return root;
    }

    private Element createInterfererElement(InterfererObservation observation) {
        Element observationElement = new Element("observation");
        observationElement.addAttribute(new Attribute("type",
                Integer.toString(observation.getInterferer().getType())));
        observationElement.addAttribute(new Attribute("name",
                observation.getInterferer().getName()));
        observationElement.addAttribute(new Attribute("description",
                observation.getInterferer().getDescription()));
        observationElement.addAttribute(new Attribute("timestamp",
                UTCDateTimeFormat.toUtcTime(observation.getTimestamp().asJavaUtilDate())));
        return observationElement;
    }

    /**
     * Packs the survey into the binary store, then copies its streams back out into zip entries
     * named by FileBinaryStore. The main recording is required: a missing record becomes an
     * IOException. The signal-statistics, spectrum and MIMO streams are optional and are skipped
     * silently when absent. Any IOException is rethrown unchecked, so the method declares none.
     */
    private void writeSurveyData(ZipOutputStream zout, Survey survey) {
        try {
            // Packing must come first, so the streams opened below are read from what the store
            // holds after the pack.
            survey.pack(binaryStore);

            ID id = survey.getId();
            try {
                InputStream in = binaryStore.openSurveyRecordingInputStream(id);
                try {
                    ZipUtils.writeEntry(zout, FileBinaryStore.createSurveyBinFileName(id), in);
                } finally {
                    in.close();
                }
            } catch (RecordNotFoundException e) {
                // This IOException is caught by the outer catch and rethrown as a
                // RuntimeException.
                throw new IOException(e);
            }

            try {
                InputStream in = binaryStore.openSignalStatisticsInputStream(id);
                try {
                    ZipUtils.writeEntry(zout, FileBinaryStore.createSignalStatisticsFileName(id), in);
                } finally {
                    in.close();
                }
            } catch (RecordNotFoundException ignore) {
            }

            // The three spectrum streams share one naming helper and are told apart by the tags
            // "dutycycle", "maxpower" and "avgpower".
            try {
                InputStream in = binaryStore.openSurveyRecordingSpectrumDutyCycleInputStream(id);
                try {
                    ZipUtils.writeEntry(zout, FileBinaryStore.createSpectrumFilename(id, "dutycycle"), in);
                } finally {
                    in.close();
                }
            } catch (RecordNotFoundException ignore) {
            }

            try {
                InputStream in = binaryStore.openSurveyRecordingSpectrumMaximumPowerInputStream(id);
                try {
                    ZipUtils.writeEntry(zout, FileBinaryStore.createSpectrumFilename(id, "maxpower"), in);
                } finally {
                    in.close();
                }
            } catch (RecordNotFoundException ignore) {
            }

            try {
                InputStream in = binaryStore.openSurveyRecordingSpectrumAveragePowerInputStream(id);
                try {
                    ZipUtils.writeEntry(zout, FileBinaryStore.createSpectrumFilename(id, "avgpower"), in);
                } finally {
                    in.close();
                }
            } catch (RecordNotFoundException ignore) {
            }

            try {
                InputStream in = binaryStore.openSurveyRecordingMimoInputStream(id);
                try {
                    ZipUtils.writeEntry(zout, FileBinaryStore.createSurveyMimoFileName(id), in);
                } finally {
                    in.close();
                }
            } catch (RecordNotFoundException ignore) {
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeProjectVersion(ZipOutputStream zout) throws IOException {
        zout.putNextEntry(new ZipEntry("version"));
        // The close-ignoring wrapper lets the writer be closed without closing the zip stream. The
        // flush pushes the encoded text, in the platform default charset, into the entry before it
        // closes.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(IOUtils.createCloseIgnoringOutputStream(zout)));
        try {
            writer.print("1.5");
            writer.flush();
        } finally {
            writer.close();
        }
        zout.closeEntry();
    }

    private void writeProjectXml(ZipOutputStream zout) throws IOException {
        zout.putNextEntry(new ZipEntry("project.xml"));
        // build must run before getProject so the element returned is complete.
        ProjectXmlBuilder builder = new ProjectXmlBuilder(siteSurveyDomain);
        builder.build();
        XmlUtil.write(zout, builder.getProject());
        zout.closeEntry();
    }

    private void writeProjectProperties(ZipOutputStream zout, String productId, String productVersion)
            throws IOException {
        zout.putNextEntry(new ZipEntry("project.properties"));
        PositioningRequirementsModel requirements = siteSurveyDomain.getPositioningRequirements();
        EsxProperties properties = new EsxProperties();
        properties.setRequiredAreaAccuracy(requirements.getAreaAccuracy().toPercentageDouble());
        properties.setRequiredMapAccuracy(requirements.getMapAccuracy().toPercentageDouble());
        properties.setRequiredAverageError(requirements.getAveragePositioningError().toMetres());
        properties.setRequiredQuality(requirements.getQuality().toDouble());
        properties.setRailWidth(siteSurveyDomain.getSettings().getRailWidth().getValue());
        properties.setProduct(productId);
        properties.setVersion(productVersion);
        // Only the grouping logics the factory reports as used are recorded, by name.
        properties.setAutoGroupingLogics(getLogicNames(groupingLogicFactory.getAllUsedLogics()));
        properties.setProjectNotes(siteSurveyDomain.getProjectNotes());
        properties.setExtrapolationMode(extrapolationMode);
        properties.store(zout, null);
        zout.closeEntry();
    }

    /**
     * The array is sized to the set, and names are filled in the set's own iteration order.
     */
    private String[] getLogicNames(Set<GroupingLogic> allUsedLogics) {
        String[] names = new String[allUsedLogics.size()];
        int i = 0;
        for (Iterator<GroupingLogic> logics = allUsedLogics.iterator(); logics.hasNext();) {
            GroupingLogic logic = logics.next();
            names[i] = logic.getName();
            i++;
        }
        return names;
    }

    private void writeImages(ZipOutputStream zout) throws IOException {
        for (Iterator<Map> mapIter = siteSurveyDomain.getMapRepository().findAll(); mapIter.hasNext();) {
            Map map = mapIter.next();
            // The stream is opened before the try block, so a failing open needs no close, and a
            // failure while writing still closes it.
            InputStream in = map.getImageResource().openInputStream();
            try {
                // An image whose resource suffix is "png" becomes "mapimage-<id>.png".
                String entryName = String.format("%s.%s", "mapimage-" + map.getId().toParseableString(), map
                        .getImageResource().getImageFormatSuffix());
                ZipUtils.writeEntry(zout, entryName, in);
            } finally {
                in.close();
            }
        }
    }

    private void writeAlgorithmData(ZipOutputStream zout) throws IOException {
        // An empty list adds nothing, so the archive then has no algorithm entries at all.
        List<String> entries = binaryStore.listAlgorithmDataEntries();
        if (entries.isEmpty()) {
            return;
        }

        for (String anEntry : entries) {
            // Every entry is placed under "algorithm/". A name ending in "/" becomes a directory
            // entry with no data, and the loop moves on without closeEntry. ZipOutputStream closes
            // that entry itself when the next putNextEntry or close runs.
            zout.putNextEntry(new ZipEntry("algorithm/" + anEntry));
            if (anEntry.endsWith("/")) {
                continue;
            }

            try {
                InputStream in = binaryStore.openAlgorithmDataInputStream(anEntry);
                try {
                    IOUtils.copy(in, zout);
                } finally {
                    in.close();
                }
            } catch (RecordNotFoundException e) {
                // Unlike the optional survey streams, an algorithm entry that was listed but
                // cannot be opened stops the whole write.
                throw new IOException(e);
            }
            zout.closeEntry();
        }
    }

}
