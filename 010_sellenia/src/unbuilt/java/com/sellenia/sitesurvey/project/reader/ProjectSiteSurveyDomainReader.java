/*
 * Loads a saved project into an existing site survey domain. A version-specific XML parser fills
 * the domain from the document and binary store. Two follow-up tasks then go to the executor:
 * loading project properties from the store and, for files at version 1.1 or older, resetting
 * access point measurement groupings. The domain is changed in place and nothing is returned, and
 * whether the tasks run at once depends on the executor supplied.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MeasurementGroupResetOperation;
import com.sellenia.sitesurvey.model.requirements.QualityValue;
import com.sellenia.sitesurvey.project.properties.EsxProperties;
import com.sellenia.survey.esx.EsxVersion;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.survey.physics.Length;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import nu.xom.Document;

import org.apache.log4j.Logger;

public class ProjectSiteSurveyDomainReader {

    private static final Logger LOGGER = Logger.getLogger(ProjectSiteSurveyDomainReader.class);

    private final SiteSurveyDomain domain;
    private final MapImageResourceLoader mapImageResourceLoader;
    private final Percentage defaultRequirementNetworkLoad;
    private final WlanAdapterLookUp visualizationAdapterLookUp;
    private final TaskService taskService;

    public ProjectSiteSurveyDomainReader(SiteSurveyDomain domain, 
            MapImageResourceLoader mapImageResourceLoader, Percentage defaultRequirementNetworkLoad, 
            WlanAdapterLookUp visualizationAdapterLookUp, TaskService taskService) {
        this.domain = domain;
        this.mapImageResourceLoader = mapImageResourceLoader;
        this.defaultRequirementNetworkLoad = defaultRequirementNetworkLoad;
        this.visualizationAdapterLookUp = visualizationAdapterLookUp;
        this.taskService = taskService;
    }

    /**
     * Convenience overload that passes an InvokingThreadExecutor to the four-argument read.
     */
    public void read(final Document document, final BinaryStore store, final EsxVersion version) {
        read(document, store, version, new InvokingThreadExecutor());
    }

    public void read(final Document document, final BinaryStore store, final EsxVersion version,
            Executor executor) {
        // The parser is created and run first, so the property and grouping tasks are submitted
        // only after parse returns. With an executor that queues work, they may run later.
        ProjectXmlParser parser = createProjectXmlParser(version);
        parser.parse(document, store, executor);

        // Runnable.run cannot throw checked exceptions, so an IOException from reading properties
        // is rethrown wrapped in a RuntimeException on whatever thread runs the task.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    parseProjectProperties(store);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        executor.execute(new Runnable() {

            @Override
            public void run() {
                resetAccessPointMeasurementGroupingsIfModelIsOldEnough(version);
            }
        });
    }

    /**
     * The comparison uses lessThanOrEqualTo against 1.1, so a 1.1 project is reset while 1.2 and
     * later are left alone. The log lists the display names of every grouping logic the factory
     * reports as used.
     */
    private void resetAccessPointMeasurementGroupingsIfModelIsOldEnough(final EsxVersion version) {
        EsxVersion limit = new EsxVersion("1.1");
        if (version.lessThanOrEqualTo(limit)) {
            GroupingLogicFactory groupingLogicFactory = new GroupingLogicFactory();
            LOGGER.info(String.format(
                    "Project version (%s) less than or equal to %s. Performing binding reset with grouping logics: %s",
                    version, limit, getDisplayNamesFrom(groupingLogicFactory.getAllUsedLogics())));
            new MeasurementGroupResetOperation(groupingLogicFactory, domain.getCompositeAccessPointRepository(),
                    domain.getMyAccessPointsGroup()).run();
        }
    }

    private List<String> getDisplayNamesFrom(Set<GroupingLogic> logics) {
        List<String> result = new ArrayList<String>();
        for (GroupingLogic each : logics) {
            result.add(each.getDisplayName());
        }
        return result;
    }

    private ProjectXmlParser createProjectXmlParser(EsxVersion version) {
        ProjectXmlParser result = new ProjectXmlParserFactory(domain, mapImageResourceLoader, visualizationAdapterLookUp,
                taskService).create(version);
        // The network load default is applied to whichever parser the factory returns, whatever
        // version it handles.
        result.setDefaultRequirementNetworkLoad(defaultRequirementNetworkLoad);
        return result;
    }

    /**
     * A missing properties record is not an error: RecordNotFoundException is swallowed and the
     * domain keeps its current values. The inner finally closes the stream even if load throws,
     * before the IOException leaves the method.
     */
    private void parseProjectProperties(final BinaryStore store) throws IOException {
        try {
            EsxProperties properties = new EsxProperties();
            InputStream in = store.openProjectPropertiesInputStream();
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            loadPropertiesToDomain(properties);
        } catch (RecordNotFoundException e) {
            // Nothing to do
        }
    }

    /**
     * Each property is applied only when non-null, so absent keys leave existing domain values
     * untouched. Accuracy values are taken as percents, average error and rail width as metres,
     * and notes are copied into the domain's existing notes object.
     */
    private void loadPropertiesToDomain(EsxProperties properties) {
        Double mapAccuracy = properties.getRequiredMapAccuracy();
        if (mapAccuracy != null) {
            domain.getPositioningRequirements().setMapAccuracy(Percentage.fromPercents(mapAccuracy));
        }
        Double areaAccuracy = properties.getRequiredAreaAccuracy();
        if (areaAccuracy != null) {
            domain.getPositioningRequirements().setAreaAccuracy(Percentage.fromPercents(areaAccuracy));
        }
        Double quality = properties.getRequiredQuality();
        if (quality != null) {
            domain.getPositioningRequirements().setQuality(QualityValue.fromDouble(quality));
        }
        Double averageError = properties.getRequiredAverageError();
        if (averageError != null) {
            domain.getPositioningRequirements().setAveragePositioningError(Length.metres(averageError));
        }
        Double railWidth = properties.getRailWidth();
        if (railWidth != null) {
            domain.getSettings().setRailWidth(Length.metres(railWidth));
        }
        ProjectNotes notes = properties.getProjectNotes();
        if (notes != null) {
            domain.getProjectNotes().setContentFrom(notes);
        }
    }

}
