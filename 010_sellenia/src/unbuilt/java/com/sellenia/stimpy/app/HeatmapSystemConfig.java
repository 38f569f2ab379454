/*
 * Fluent setup helper for a HeatmapSystem. config wraps a system, and each method writes one
 * setting into it at once and returns the same helper, so calls chain and take effect in the order
 * written. The helper keeps no settings of its own, only the wrapped system.
 */
package com.sellenia.stimpy.app;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;
import com.sellenia.sitesurvey.heatmap.mode.SmoothVisualizationMode;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.survey.application.analysis.AnalysisModeSelection;

public class HeatmapSystemConfig {
    private final HeatmapSystem heatmapSystem;

    /**
     * Maps each choice to the visualization mode name that selectVisualization expects; SMOOTH is
     * the only choice.
     */
    public enum HeatmapTypeMode {
        SMOOTH(SmoothVisualizationMode.NAME);

        public final String name;

        private HeatmapTypeMode(String name) {
            this.name = name;
        }
    }

    public HeatmapSystemConfig(HeatmapSystem heatmapSystem) {
        this.heatmapSystem = heatmapSystem;
    }

    public static HeatmapSystemConfig config(HeatmapSystem heatmapSystem) {
        return new HeatmapSystemConfig(heatmapSystem);
    }

    /**
     * Selects the site survey mode on the system's own analysis mode selection object.
     */
    public HeatmapSystemConfig siteSurveyAnalysisMode() {
        AnalysisModeSelection analysisModeSelection = heatmapSystem.getAnalysisModeSelection();
        analysisModeSelection.select(analysisModeSelection.getSiteSurveyAnalysisMode());
        return this;
    }

    /**
     * Passes the signal strength heatmap type and the chosen mode's name together in one
     * selectVisualization call.
     */
    public HeatmapSystemConfig signalStrengthHeatmapType(HeatmapTypeMode mode) {
        heatmapSystem.selectVisualization(
                SignalStrengthHeatmapType.NAME,
                mode.name);
        return this;
    }

    public HeatmapSystemConfig alwaysAutoRefresh() {
        heatmapSystem.getVisualizationState().setAlwaysAutoRefresh(true);
        return this;
    }

    /**
     * The edge value is written to the smooth visualization mode only.
     */
    public HeatmapSystemConfig smoothEdgeLength(double edge) {
        heatmapSystem.getVisualizationModes().getSmoothVisualizationMode().setEdge(edge);
        return this;
    }

    public HeatmapSystemConfig contoursVisible() {
        heatmapSystem.getContourVisibilityModel().setContoursVisible(true);
        return this;
    }

    public HeatmapSystemConfig limitsAndColorRange(ConstantSpacingLimits limits, ColorRange colorRange) {
        heatmapSystem.setCurrentModeLimits(limits, colorRange);
        return this;
    }
}
