/*
 * Declares the contract of the heatmap subsystem. It hands out the type selection, publishers,
 * updater, option and state models and services used for visualization. It also offers operations
 * to refresh, choose a visualization by mode and type name, bracket report generation, look up a
 * heatmap for a type and map, and push new mode limits and levels. Change notification goes
 * through UpdateListener registrations for refresh ability, current mode limits and levels.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.mode.SignalHistorySelection;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.project.writer.ProjectComponentEntryHandler;
import com.sellenia.sitesurvey.ui.errorvector.ErrorVectorPublisher;
import com.sellenia.survey.application.analysis.AnalysisModeSelection;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.map.Map;

public interface HeatmapSystem {

    HeatmapTypeSelection getTypeSelection();

    HeatmapPublisher getHeatmapPublisher();

    VisualizationUpdater getVisualizationUpdater();

    void addRefreshAbilityUpdateListener(UpdateListener listener);

    void setAutomaticRefreshEnabled(boolean enabled);

    void refreshUnconditionally();

    void refresh();

    boolean isRefreshEnabled();

    ErrorVectorPublisher getErrorVectorPublisher();

    SignalHistorySelection getSignalHistorySelection();

    VisualizationProblemReporter getVisualizationProblemReporter();

    /**
     * Mode and type are passed as name strings rather than objects, and this overload also carries
     * a level percentage that the two-argument form below omits.
     */
    void selectVisualization(String visualizationModeName, String heatmapTypeName, double currentLevelPercent);

    void selectVisualization(String visualizationModeName, String heatmapTypeName);

    void prepareForReporting();

    void finishReporting();

    /**
     * The map is a parameter, so a heatmap is resolved for a type and map pair rather than once
     * per type.
     */
    Heatmap getHeatmap(HeatmapType heatmapType, Map map);

    void setCurrentModeLimits(Limits modeLimits, ColorRange adjustedColorRange);

    void addCurrentModeLimitsUpdateListener(UpdateListener listener);

    void ensurePositioningSystemIsReadyForAnalysis();

    ContourVisibilityModel getContourVisibilityModel();

    VisualizationOptionsModel getVisualizationOptionsModel();

    WlanAdapterService getWlanAdapterService();

    VisualizationState getVisualizationState();

    ProjectComponentEntryHandler getLegendSettingsComponentHandler();

    void addLevelUpdateListener(UpdateListener listener);

    AnalysisModeSelection getAnalysisModeSelection();

    VisualizationModes getVisualizationModes();

    HeatmapType findHeatmapTypeByName(String visualizationTypeName);

    UpdateListener getLevelUpdateListener();

    void setCurrentLevels(Levels levels);
}
