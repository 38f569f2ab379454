/*
 * Runs a reporting session over heatmaps. startReporting puts the options manager and input
 * provider into reporting mode, snapshots the levels of the site survey heatmap types and
 * invalidates the cache. getHeatmap then builds each heatmap from options configured for that
 * call. endReporting leaves reporting mode and restores the saved levels. A Flag records whether a
 * session is open; it gates getHeatmap and keeps the level snapshot to one per session.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.HeatmapPropertiesImp;
import com.sellenia.sitesurvey.heatmap.options.ReportingVisualizationOptionsManager;
import com.sellenia.sitesurvey.heatmap.options.type.VisualizationModeEnumType.VisualizationModeEnumTypeValue;
import com.sellenia.sitesurvey.heatmap.HeatmapReportingSystem.ReportingAnalysisMode;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationDataCache;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.FloorManager;
import com.sellenia.support.MeasurementSelection;
import com.sellenia.util.Flag;
import com.sellenia.visualization.options.SupportedVisualizationOptions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHeatmapReportingSystem implements HeatmapReportingSystem {

    private static final Logger logger = LoggerFactory.getLogger("com.sellenia.visualization.reporting");

    private final HeatmapSystem heatmapSystem;
    private final DefaultHeatmapBuilder heatmapBuilder;
    private final ReportingVisualizationOptionsManager visualizationOptionsManager;
    private final HeatmapInputProviderSelector heatmapInputProviderProxy;
    private HeatmapTypeList heatmapTypeList;
    /**
     * Raised by startReporting and reset by endReporting; while raised, further startReporting
     * calls skip the level snapshot.
     */
    private final Flag reportingSequenceIsOn = new Flag();
    private final HeatmapLevelsBank heatmapLevelsBank = new HeatmapLevelsBank();
    private VisualizationDataCache cache;

    public DefaultHeatmapReportingSystem(HeatmapSystem heatmapSystem, DefaultHeatmapBuilder heatmapBuilder,
                                  HeatmapInputProviderSelector heatmapInputProviderProxy, AnalysisModelServiceFactory modelServiceFactory,
                                  SiteSurveyDomain domain, FloorManager floorManager,
                                  WlanAdapterService wlanAdapterService, RequirementsService requirementsService,
                                  HeatmapTypeList heatmapTypeList, VisualizationDataCache cache,
                                  VisualizationUpdaterConfiguration config,
                                  Supplier<MeasurementSelection> measurementSelection) {
        this.heatmapSystem = heatmapSystem;
        this.heatmapBuilder = heatmapBuilder;
        this.heatmapInputProviderProxy = heatmapInputProviderProxy;
        this.heatmapTypeList = heatmapTypeList;
        this.cache = cache;

        // The manager is built here and shares the input provider proxy and the cache with this
        // class; startReporting later hands it to the proxy.
        visualizationOptionsManager = new ReportingVisualizationOptionsManager(modelServiceFactory, domain, floorManager,
                wlanAdapterService, requirementsService, heatmapInputProviderProxy, cache, config, measurementSelection);
    }

    @Override
    public void startReporting(ReportingAnalysisMode analysisMode) {
        visualizationOptionsManager.startReporting(analysisMode);
        // The proxy is given the manager only after the manager has entered reporting mode for the
        // requested analysis mode.
        heatmapInputProviderProxy.startReporting(visualizationOptionsManager);
        // Only the first start of a session snapshots levels, so a second start before
        // endReporting keeps the original snapshot. endReporting then restores the levels from
        // before the session, not those current at the later call.
        if (!reportingSequenceIsOn.isRaised()) {
            saveHeatmapLevels();
        }
        // The cache is cleared on every start, so data cached before this call is not reused for
        // reporting.
        cache.invalidateCachedData();
        reportingSequenceIsOn.raise();
    }

    private void saveHeatmapLevels() {
        heatmapLevelsBank.saveLevels(getReportableHeatmapTypes(ReportingAnalysisMode.SITE_SURVEY));
    }

    @Override
    public Heatmap getHeatmap(HeatmapType type, Map map, HeatmapProperties properties) {
        // Without an open session the maps to include are undefined, so an empty heatmap is
        // returned instead of building one.
        if (!reportingSequenceIsOn.isRaised()) {
            logger.error("startReporting must be called before getHeatmap to define maps included in visualization");
            return Heatmap.EMPTY;
        }
        // configure must run first, because the visualization mode read next and the options
        // passed to the builder depend on this type, map and properties.
        visualizationOptionsManager.configure(type, map, properties);

        VisualizationModeEnumTypeValue visualizationModeConfiguration =
                (VisualizationModeEnumTypeValue) visualizationOptionsManager
                .getConfiguration(type, ApplicationVisualizationVariables.VISUALIZATION_MODE);

        var levelAreaList = heatmapBuilder.createLevelAreaList(map, type, visualizationModeConfiguration
                .get(), visualizationOptionsManager);
        // A null level area list yields null rather than Heatmap.EMPTY, so callers must handle
        // both results.
        if (levelAreaList != null) {
            return new Heatmap(levelAreaList, type);
        }
        else {
            return null;
        }
    }

    @Override
    public void endReporting() {
        // The flag is cleared first, so getHeatmap returns Heatmap.EMPTY from this point on.
        reportingSequenceIsOn.reset();
        heatmapInputProviderProxy.endReporting();
        this.visualizationOptionsManager.endReporting();
        this.cache.invalidateCachedData();
        // Writes back the Levels snapshotted at the first startReporting and empties the bank;
        // without a prior start the bank is empty and nothing changes.
        heatmapLevelsBank.resetLevels();
    }

    @Override
    public SupportedVisualizationOptions getEndUserConfigurableOptionsFor(HeatmapType type) {
        return visualizationOptionsManager.getEndUserConfigurableOptionsFor(type);
    }

    @Override
    public void useNetworkFilter() {
        visualizationOptionsManager.useNetworkFilter();
    }

    @Override
    public Set<HeatmapType> getReportableHeatmapTypes(ReportingAnalysisMode analysisMode) {
        AnalysisMode sitesurveyAnalysisMode = heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode();
        // Copies the site survey mode's heatmap type options into a new HashSet, so duplicates
        // collapse and callers can modify the result without affecting the option list.
        var heatmapTypes =  new HashSet<>(sitesurveyAnalysisMode.getHeatmapTypeSelection().getOptions());
        return heatmapTypes;
    }

    @Override
    public HeatmapProperties createProperties(HeatmapType type) {
        // Properties start from the end-user configurable options that the reporting options
        // manager exposes for this type.
        return new HeatmapPropertiesImp(getEndUserConfigurableOptionsFor(type));
    }

    @Override
    public HeatmapType findHeatmapTypeByName(HeatmapReportingSystem.ReportingAnalysisMode mode, String name) {
        return findByName(heatmapTypeList.getSiteSurveyHeatmapTypeSelection().getOptions(), name);
    }

    /**
     * Returns the first option whose trimmed name equals the trimmed argument, e.g. " Signal "
     * matches "Signal", or null if none match. name must be non-null because it is trimmed.
     */
    private HeatmapType findByName(List<HeatmapType> options, String name) {
        for(HeatmapType heatmapType: options) {
            if(heatmapType.getName().trim().equals(name.trim())) {
                return heatmapType;
            }
        }
        return null;
    }

    public void setCapacityRelatedAreaService(CapacityRelatedAreaService capacityRelatedAreaService) {
        visualizationOptionsManager.setCapacityAreaService(capacityRelatedAreaService);
    }
}
