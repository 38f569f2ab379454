/*
 * Facade of the heatmap subsystem. It exposes the type selection, the heatmap and statistics
 * publishers, the updater, the reporting system, and the options, opacity and contour models. It
 * also offers operations to refresh, select types, set limits and levels, and enter or leave
 * reporting. Listener registration methods let the UI follow refresh ability, limit and level
 * changes, visualization readiness and heatmap-type changes.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsProcessor;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.survey.application.analysis.AnalysisModeSelection;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.summary.VisualizationStatistics;
import com.sellenia.visualization.summary.VisualizationStatisticsData;
import com.sellenia.accesspoint.CapacityRelatedAreaService;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public interface HeatmapSystem {

    HeatmapTypeSelection getTypeSelection();

    HeatmapPublisher getHeatmapPublisher();

    HeatmapStatisticsPublisher getHeatmapStatisticsPublisher();

    VisualizationUpdater getVisualizationUpdater();

    HeatmapReportingSystem getReportingSystem();

    void addRefreshAbilityUpdateListener(UpdateListener listener);

    /**
     * Refresh control comes as a set: this toggle, `refresh` itself, `isRefreshEnabled`, and the
     * listener registered above for changes in refresh ability.
     */
    void setAutomaticRefreshEnabled(boolean enabled);

    /**
     * `zoomChanged` tells the refresh whether the view scale changed.
     */
    void refresh(boolean zoomChanged);

    boolean isRefreshEnabled();

    VisualizationProblemReporter getVisualizationProblemReporter();

    /**
     * Takes a type name together with its category name, both as strings, rather than a
     * `HeatmapType`.
     */
    void selectVisualization(String previousVisualizationTypeName, String previousVisualizationTypeCategoryName);

    /**
     * Paired with `finishReporting`; the two bracket heatmap work done for reports.
     */
    void prepareForReporting();

    void finishReporting();

    /**
     * The `AtomicReference` lets the implementation hand back statistics alongside the returned
     * heatmap, since a method has only one return value.
     */
    Heatmap getHeatmap(HeatmapType type,
                       Map map,
                       AtomicReference<VisualizationStatisticsData> statisticsContainer);

    /**
     * Limits and colour range are set together for the current mode; listeners added through the
     * next method are the way to observe this.
     */
    void setCurrentModeLimits(Limits limits, ColorRange colorRange);

    void addCurrentModeLimitsUpdateListener(UpdateListener updateListener);

    ContourVisibilityModel getContourVisibilityModel();

    VisualizationOptionsModel getVisualizationOptionsModel();

    WlanAdapterService getWlanAdapterService();

    VisualizationState getVisualizationState();

    void addLevelUpdateListener(UpdateListener updateListener);

    AnalysisModeSelection getAnalysisModeSelection();

    VisualizationModes getVisualizationModes();

    HeatmapType findHeatmapTypeByName(String heatmapTypeName);

    UpdateListener getLevelUpdateListener();

    void setCurrentLevels(Levels levels);

    /**
     * Computes one summary for a single type across every map in the list.
     */
    VisualizationStatistics calculateVisualizationSummaryForMaps(List<Map> maps, HeatmapType type);

    void addVisualizationReadyListener(UpdateListener updateListener);

    void cleanup();

    HeatmapTypeList getHeatmapTypeList();

    VisualizationOptionsProcessor getVisualizationOptionsProcessor();

    /**
     * Opacity appears both as this integer alpha and as the `Opacity` value taken by
     * `applyOpacity`.
     */
    int getVisualizationAlpha();

    void applyOpacity(Opacity opacity);

    void selectEmptyHeatmapType();

    /**
     * The capacity-related area service is injected after construction through this setter, and
     * read back by the getter below.
     */
    void setCapacityRelatedAreaService(CapacityRelatedAreaService capacityRelatedAreaService);

    CapacityRelatedAreaService getCapacityRelatedAreaService();

    Map getActiveMap();

    UpdateSupport getVisualizationReadyUpdateSupport();

    OpacitySlider getVisualizationOpacityModel();

    RequirementGrayoutState getRequirementGrayoutState();

    double getSlotSizeForLatestVisualization();

    UpdateSupport getPreHeatmapTypeChangeUpdateSupport();

    /**
     * `DefaultUserDefinedAreaSelectionProvider` is one implementation of this provider.
     */
    UserDefinedAreaSelectionProvider getAreaSelectionProvider();
}
