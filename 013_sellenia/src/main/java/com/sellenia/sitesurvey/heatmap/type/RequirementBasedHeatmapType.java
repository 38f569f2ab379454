/*
 * Base class for heatmaps that follow a coverage requirement. When the global coverage requirement
 * variable changes, it resolves the selected requirement and passes it to the shared updater
 * configuration. An UNDEFINED selection falls back to the input provider's active requirement. Any
 * other selection is looked up by name in the domain's requirements repository.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.CoverageRequirementType;
import com.sellenia.sitesurvey.heatmap.options.type.CoverageRequirementType.CoverageRequirementTypeValue;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

public abstract class RequirementBasedHeatmapType extends BaseHeatmapType {

    public RequirementBasedHeatmapType(String name, Levels defaultLevels, String valueAdapterId,
            HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration updaterConfiguration) {
        super(name, defaultLevels, valueAdapterId, heatmapInputProvider, updaterConfiguration);
    }

    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(
            VisualizationVariableDefinition variableDefinition, VisualizationVariableValue variableValue) {
        // Handles only the global coverage requirement. Every other variable returns false and is
        // left to the caller.
        if (ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT.equals(variableDefinition)) {
            // The cast throws ClassCastException if this variable ever carries another value type.
            CoverageRequirementTypeValue activeCoverageRequirementTypeValue = (CoverageRequirementTypeValue) variableValue;
            Requirement activeRequirement = getRequirementByName(activeCoverageRequirementTypeValue);
            if (activeRequirement != null) {
                getVisualizationUpdaterConfiguration().configureRequirements(activeRequirement);
            }
            // Returns true even when no requirement was found, so the variable counts as handled.
            // In that case this call leaves the updater configuration unchanged.
            return true;
        }
        return false;
    }

    protected Requirement getRequirementByName(CoverageRequirementTypeValue activeCoverageRequirementTypeValue) {
        // UNDEFINED means no explicit choice was made, so the provider's active requirement is
        // used instead of a name lookup.
        if (CoverageRequirementType.UNDEFINED.equals(activeCoverageRequirementTypeValue)) {
            return getHeatmapInputProvider().getActiveRequirement();
        }
        String name = activeCoverageRequirementTypeValue.get();
        // A name that matches nothing yields whatever the repository returns. A null here makes
        // the caller skip configureRequirements.
        return getHeatmapInputProvider().getDomain().getRequirementsRepository().getRequirementByName(name);
    }

    @Override
    public String getPersistentName() {
        return "Requirement";
    }

}
