/*
 * Provides the automatic-refresh switch row, with its label passed to the superclass constructor.
 * The actual switch comes from a RefreshHeatmapView built in setupToggle. Until setupToggle runs,
 * getRefreshHeatmapView returns null.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.heatmap.RefreshHeatmapView;

/**
 * UI component for toggling visualization component update when
 * visualization options are changed.
 */
public class RefreshVisualizationSwitchOption extends SwitchOption {

    private static final String LABEL_TEXT = Messages.getString("RefreshHeatmapView.AutomaticRefresh");

    private RefreshHeatmapView refreshHeatmapView;

    public RefreshVisualizationSwitchOption() {
        super(LABEL_TEXT);
    }

    public void setupToggle(HeatmapSystem heatmapSystem, CurrentDisplaySettings currentSettings) {
        refreshHeatmapView = new RefreshHeatmapView(box, heatmapSystem, currentSettings);
        // Replaces the inherited toggleSwitchButton with the view's switch, so that field refers
        // to the switch the view controls.
        toggleSwitchButton = refreshHeatmapView.getSwitch();
    }

    public RefreshHeatmapView getRefreshHeatmapView() {
        return refreshHeatmapView;
    }

}
