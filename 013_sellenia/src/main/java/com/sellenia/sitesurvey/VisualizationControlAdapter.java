/*
 * Forwards visualization control calls to the visualization state of the application's heatmap
 * system. Each method first checks that the heatmap system exists and does nothing otherwise, so
 * calls made before it is set are dropped.
 */
package com.sellenia.sitesurvey;

import com.sellenia.ui.tool.VisualizationControl;

class VisualizationControlAdapter implements VisualizationControl {
    final SiteSurveyApplication application;

    VisualizationControlAdapter(SiteSurveyApplication siteSurveyApplication) {
        this.application = siteSurveyApplication;
    }

    @Override
    public void setShouldBlockVisualizationUpdatesForNoChanges(boolean block) {
        // The field is read anew on every call, so once heatmapSystem is set, later calls reach
        // it.
        if (application.heatmapSystem != null) {
            application.heatmapSystem.getVisualizationState().setShouldBlockVisualizationUpdatesForNoChanges(block);
        }
    }

    @Override
    public void setShouldBlockVisualizationUpdates(boolean block) {
        if (application.heatmapSystem != null) {
            application.heatmapSystem.getVisualizationState().setShouldBlockVisualizationUpdates(block);
        }
    }

    @Override
    public void fireVisualizationChanged() {
        if (application.heatmapSystem != null) {
            application.heatmapSystem.getVisualizationState().fireVisualizationChanged();
        }
    }
}
