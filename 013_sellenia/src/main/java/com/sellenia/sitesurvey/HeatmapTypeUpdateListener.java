/*
 * Keeps the levels selection in step with the heatmap type selection: on each update it reads the
 * selected type and, for signal-strength visualizations, selects that type's levels.
 */
package com.sellenia.sitesurvey;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.levels.LevelsSelection;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;

class HeatmapTypeUpdateListener implements UpdateListener {
    final HeatmapTypeSelection heatmapTypeSelection;
    final LevelsSelection levelsSelection;
    final SiteSurveyApplication application;

    HeatmapTypeUpdateListener(final SiteSurveyApplication siteSurveyApplication, HeatmapTypeSelection heatmapTypeSelection, LevelsSelection levelsSelection) {
        this.application = siteSurveyApplication;
        this.heatmapTypeSelection = heatmapTypeSelection;
        this.levelsSelection = levelsSelection;
    }

    @Override
    public void stateUpdated() {
        HeatmapType heatmapType = heatmapTypeSelection.getSelectedObject();
        // Other visualization types leave the levels selection unchanged. The selected type and
        // its name must be non-null, and the comparison is exact and case-sensitive.
        if (heatmapType.getVisualizationTypeName().equals("signalStrength")) {
            levelsSelection.select(heatmapType.getLevels());
        }

    }
}
