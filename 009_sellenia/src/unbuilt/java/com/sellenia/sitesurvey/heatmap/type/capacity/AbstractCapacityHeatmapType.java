/*
 * Base for capacity heatmap types that adds a creation check in front of the general one. Capacity
 * types refuse to build when the data allows a heatmap but no capacity requirements exist, and
 * they also refuse in point mode. Each refusal records a problem key on the reporter. Otherwise
 * the problems are cleared and the general canCreate answer is returned.
 */
package com.sellenia.sitesurvey.heatmap.type.capacity;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.type.BaseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.VisualizationAbility;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;

public abstract class AbstractCapacityHeatmapType extends BaseHeatmapType {
    
    public AbstractCapacityHeatmapType(String name, String untranslatedName, Levels relativeDefaultLevelsForUnitFormat,
            String persistentName, HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration configuration) {
        super(name, untranslatedName, relativeDefaultLevelsForUnitFormat, persistentName, heatmapInputProvider, configuration);
    }

    @Override
    public boolean canCreate(VisualizationAbility visualizationAbility, VisualizationProblemReporter visualizationProblemReporter) {
        // The requirement check only applies once basic creation is possible. If no map is
        // selected, for example, this step is skipped and the final canCreate returns false with
        // the problems cleared.
        boolean noCapacityRequirementsFound = visualizationAbility.canCreate() && !visualizationAbility.containsCapacityRequirements();
        if (noCapacityRequirementsFound) {
            visualizationProblemReporter.reportProblem("noCapacityRequirementsAvailable");
            return false;
        }
        if (visualizationAbility.isVisualizationPointMode()) {
            visualizationProblemReporter.reportProblem("capacityVisualizationDoesNotSupportPointMode");
            return false;
        }
        // Clearing happens only on the path past both refusals, so a problem reported earlier is
        // not wiped by a failed basic check.
        visualizationProblemReporter.clearProblems();
        return visualizationAbility.canCreate();
    }

}
