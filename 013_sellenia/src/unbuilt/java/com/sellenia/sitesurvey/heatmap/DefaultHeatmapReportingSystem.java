package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.HeatmapPropertiesImp;
import com.sellenia.sitesurvey.heatmap.options.ReportingVisualizationOptionsManager;
import com.sellenia.sitesurvey.heatmap.options.type.VisualizationModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.VisualizationModeEnumType.VisualizationModeEnumTypeValue;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationDataCache;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.util.Flag;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.FloorManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Use the following order when invoking the DefaultHeatmapReportingSystem:
 * 1. startReporting(ReportingAnalysisMode)
 * 2. getHeatmap(HeatmapType, Map, HeatmapProperties)
 * This will produce a Heatmap for each different HeatmapType and Map
 * 3. endReporting()
 */
public class DefaultHeatmapReportingSystem implements HeatmapReportingSystem {
    private static final Logger logger = Logger.getLogger("com.sellenia.visualization.reporting");

    /**
     * Raised between startReporting and endReporting. getHeatmap refuses to work while it is
     * lowered.
     */
    private final Flag reportingSequenceIsOn = new Flag();

    private final HeatmapSystem heatmapSystem;

    private final HeatmapBuilder heatmapBuilder;

    private final ReportingVisualizationOptionsManager visualizationOptionsManager;

    private final HeatmapInputProviderSelector heatmapInputProviderProxy;

    private HeatmapTypeList heatmapTypeList;

    private VisualizationDataCache cache;
    /**
     * Holds the heatmap levels saved by the first startReporting of a sequence. endReporting
     * resets it.
     */
    private final HeatmapLevelsBank heatmapLevelsBank = new HeatmapLevelsBank();

    public DefaultHeatmapReportingSystem(HeatmapSystem heatmapSystem,
            HeatmapBuilder heatmapBuilder,
            HeatmapInputProviderSelector heatmapInputProviderProxy,
            AnalysisModelServiceFactory analysisModelServiceFactory,
            SiteSurveyDomain siteSurveyDomain, FloorManager floorManagement,
            WlanAdapterService wlanAdapterService,
            RequirementsService requirementsService,
            HeatmapTypeList heatmapTypeList,
            VisualizationDataCache cache,
            VisualizationUpdaterConfiguration configuration) {
        this.heatmapSystem = heatmapSystem;
        this.heatmapBuilder = heatmapBuilder;
        this.heatmapInputProviderProxy = heatmapInputProviderProxy;
        this.heatmapTypeList = heatmapTypeList;
        this.cache = cache;

        // The reporting options manager is built here and shares the cache and the input provider
        // selector with this system.
        visualizationOptionsManager = new ReportingVisualizationOptionsManager(analysisModelServiceFactory,
                                                                               siteSurveyDomain,
                                                                               floorManagement,
                                                                               wlanAdapterService,
                                                                               requirementsService,
                                                                               heatmapInputProviderProxy,
                                                                               cache,
                                                                               configuration);
    }

    /**
     * This may be called more than once in a sequence. Levels are saved only on the first call,
     * but the cache is invalidated on every call.
     */
    @Override
    public void startReporting(HeatmapReportingSystem.ReportingAnalysisMode reportingAnalysisMode) {
        visualizationOptionsManager.startReporting(reportingAnalysisMode);
        heatmapInputProviderProxy.startReporting(visualizationOptionsManager);
        // The flag is checked before it is raised below, so a second call does not overwrite the
        // levels saved by the first.
        if (!reportingSequenceIsOn.isRaised()) {
            saveHeatmapLevels();
        }
        // Cached data from before this call is dropped, so reports do not reuse data built under
        // other settings.
        cache.invalidateCachedData();
        reportingSequenceIsOn.raise();
    }

    private void saveHeatmapLevels() {
        heatmapLevelsBank.saveLevels(getReportableHeatmapTypes(HeatmapReportingSystem.ReportingAnalysisMode.SITE_SURVEY));
    }

    @Override
    public Heatmap getHeatmap(HeatmapType heatmapType,
                              Map map,
                              HeatmapProperties heatmapProperties) {
        // Without a preceding startReporting, this logs an error and returns Heatmap.EMPTY.
        if (!reportingSequenceIsOn.isRaised()) {
            logger.error("startReporting must be called before getHeatmap to define maps included in visualization");
            return Heatmap.EMPTY;
        }
        // configure must run first, because the visualization mode read next comes from the
        // configuration it sets.
        visualizationOptionsManager.configure(heatmapType, map, heatmapProperties);
        VisualizationModeEnumType.VisualizationModeEnumTypeValue visualizationModeConfiguration =
                (VisualizationModeEnumType.VisualizationModeEnumTypeValue) visualizationOptionsManager.getConfiguration(heatmapType,
                                                             ApplicationVisualizationVariables.VISUALIZATION_MODE);
        // A new handler is made for each call. The builder publishes into it before returning,
        // including the empty result on interruption or init failure, so the heatmap is ready to
        // read afterwards.
        SimpleVisualizationResultHandler visualizationResultHandler = new SimpleVisualizationResultHandler(heatmapType);
        heatmapBuilder.createAndPublishHeatmap(map, heatmapType, visualizationModeConfiguration.get(),
                                               visualizationOptionsManager, visualizationResultHandler);
        return visualizationResultHandler.getHeatmap();
    }

    @Override
    public void endReporting() {
        // Teardown order: lower the flag, end reporting in the input provider proxy and then in
        // the options manager, drop the cache, and finally reset the saved levels.
        reportingSequenceIsOn.reset();
        heatmapInputProviderProxy.endReporting();
        visualizationOptionsManager.endReporting();
        cache.invalidateCachedData();
        heatmapLevelsBank.resetLevels();
    }

    @Override
    public SupportedVisualizationOptions getEndUserConfigurableOptionsFor(HeatmapType heatmapType) {
        return visualizationOptionsManager.getEndUserConfigurableOptionsFor(heatmapType);
    }

    @Override
    public Set<HeatmapType> getReportableHeatmapTypes(HeatmapReportingSystem.ReportingAnalysisMode reportingAnalysisMode) {
        // The reporting mode is not used; the site survey heatmap types are always returned
        AnalysisMode siteSurveyAnalysisMode = heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode();
        // A copy is returned, so callers can change the set without touching the selection's
        // options.
        return new HashSet<>(siteSurveyAnalysisMode.getHeatmapTypeSelection().getOptions());
    }

    @Override
    public HeatmapProperties createProperties(HeatmapType heatmapType) {
        return new HeatmapPropertiesImp(getEndUserConfigurableOptionsFor(heatmapType));
    }

    @Override
    public HeatmapType findHeatmapTypeByName(HeatmapReportingSystem.ReportingAnalysisMode reportingAnalysisMode, String nameInManual) {
        // The mode argument is ignored. Only site survey heatmap types are searched.
        return findByName(heatmapTypeList.getSiteSurveyHeatmapTypeSelection().getOptions(), nameInManual);
    }

    /**
     * Both names are trimmed before comparing. Returns null if nothing matches. nameInManual must
     * not be null.
     */
    private HeatmapType findByName(List<HeatmapType> heatmapTypes, String nameInManual) {
        for (HeatmapType heatmapType : heatmapTypes) {
            if (heatmapType.getName().trim().equals(nameInManual.trim())) {
                return heatmapType;
            }
        }
        return null;
    }

    public void setCapacityRelatedAreaService(CapacityRelatedAreaService capacityAreaService) {
        visualizationOptionsManager.setCapacityAreaService(capacityAreaService);
    }
}
