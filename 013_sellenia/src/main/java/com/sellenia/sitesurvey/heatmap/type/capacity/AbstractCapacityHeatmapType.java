/*
 * Holds the creation check shared by capacity heatmap types, which adds capacity-specific problem
 * reports on top of the general VisualizationAbility check.
 */
package com.sellenia.sitesurvey.heatmap.type.capacity;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.type.BaseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.VisualizationAbility;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;

public abstract class AbstractCapacityHeatmapType extends BaseHeatmapType {

    public AbstractCapacityHeatmapType(String name, Levels levels, String captureKey,
            HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration vuc) {
        super(name, levels, captureKey, heatmapInputProvider, vuc);
    }

    @Override
    public boolean canCreate(VisualizationAbility visualizationAbility, VisualizationProblemReporter problemReporter) {
        // The missing-capacity problem is reported only when the general check passes, so a
        // missing map or missing data is not misreported as missing requirements.
        if (visualizationAbility.canCreate() && !visualizationAbility.containsCapacityRequirements()) {
            problemReporter.reportProblem("noCapacityRequirementsAvailable");
            return false;
        }
        // Point mode is rejected regardless of the data.
        if (visualizationAbility.isVisualizationPointMode()) {
            problemReporter.reportProblem("capacityVisualizationDoesNotSupportPointMode");
            return false;
        }
        // Problems are cleared before the general result is returned, so a false result from this
        // line comes with no reported problem.
        problemReporter.clearProblems();
        return visualizationAbility.canCreate();
    }
}
