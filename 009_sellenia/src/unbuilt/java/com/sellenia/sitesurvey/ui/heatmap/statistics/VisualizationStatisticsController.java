/*
 * Owns two statistics views, one for design and one for inspection, and refreshes both from the
 * heatmap system and the area selection. A refresh runs on heatmap state changes, on visualization
 * opacity updates, and on selection updates that report FALSE. cleanup removes all three
 * registrations and cleans up both views, so it should be called when the controller is no longer
 * used.
 */
package com.sellenia.sitesurvey.ui.heatmap.statistics;

import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;

public class VisualizationStatisticsController {

    private final VisualizationStatisticsView designStatsView = VisualizationStatisticsView.create();
    private final VisualizationStatisticsView inspectStatsView = VisualizationStatisticsView.create();
    private final HeatmapSystem heatmapSystem;
    private final UpdateListener updateListener;
    private final PushUpdateSupport.Disposable selectedAreasListener;

    public VisualizationStatisticsController(
            HeatmapSystem heatmapSystem,
            UserDefinedAreaSelectionService userDefinedAreaSelectionService)
    {
        this.heatmapSystem = heatmapSystem;
        // The listener is kept in a field so that cleanup can remove the same instance it
        // registered.
        updateListener = () -> {
            designStatsView.updateForHeatmap(heatmapSystem, userDefinedAreaSelectionService);
            inspectStatsView.updateForHeatmap(heatmapSystem, userDefinedAreaSelectionService);
        };

        heatmapSystem.getHeatmapState().onHeatmapChange(updateListener);

        heatmapSystem.getVisualizationOpacityModel().addUpdateListener(updateListener);

        // The returned handle is kept so that cleanup can dispose of the selection listener.
        selectedAreasListener = userDefinedAreaSelectionService.getSelectedAreasUpdateSupport().addListener(isSelected -> {
            // Refresh only when the update reports no selection
            if (Boolean.FALSE.equals(isSelected)) {
                designStatsView.updateForHeatmap(heatmapSystem, userDefinedAreaSelectionService);
                inspectStatsView.updateForHeatmap(heatmapSystem, userDefinedAreaSelectionService);
            }
        });
    }

    /**
     * Unregisters in the same places the constructor registered, then releases both views.
     */
    public void cleanup() {
        heatmapSystem.getHeatmapState().removeOnHeatmapChange(updateListener);
        heatmapSystem.getVisualizationOpacityModel().removeUpdateListener(updateListener);
        selectedAreasListener.dispose();
        designStatsView.cleanup();
        inspectStatsView.cleanup();
    }

    public VisualizationStatisticsView getDesignStatisticsView() {
        return designStatsView;
    }

    public VisualizationStatisticsView getInspectStatisticsView() {
        return inspectStatsView;
    }

}
