/*
 * Base class for heatmap types that show results against one selected coverage requirement. The
 * constructor forwards its arguments unchanged to BaseHeatmapType. When the global coverage
 * requirement option is applied, its value is resolved to a Requirement and handed to the updater
 * configuration. Subclasses inherit the persistent name "Requirement" and the requirement-type
 * flag unless they override them.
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

/**
 * Heatmap that displays absolute measurements result for one given
 * requirement.
 */
public abstract class RequirementBasedHeatmapType extends BaseHeatmapType {

    public RequirementBasedHeatmapType(
        String fullName,
        String untranslatedName,
        Levels levels,
        String persistedName,
        HeatmapInputProvider inputProvider,
        VisualizationUpdaterConfiguration updaterConfiguration) {
        super(
            fullName,
            untranslatedName,
            levels,
            persistedName,
            inputProvider,
            updaterConfiguration);
    }

    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(
        VisualizationVariableDefinition definition,
        VisualizationVariableValue value) {
        // Only this definition is handled here; every other definition returns false so that it is
        // left to other code.
        if (ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT
            .equals(definition)) {
            // The cast assumes this definition always arrives with a CoverageRequirementTypeValue;
            // any other value type throws ClassCastException.
            CoverageRequirementTypeValue requirementTypeValue =
                (CoverageRequirementTypeValue) value;
            Requirement selectedRequirement =
                getRequirementByName(requirementTypeValue);
            // A null result, for example a name the repository does not know, skips
            // configureRequirements, yet the method still reports the definition as handled.
            if (selectedRequirement != null) {
                getVisualizationUpdaterConfiguration()
                    .configureRequirements(selectedRequirement);
            }
            return true;
        }
        return false;

    }

    protected Requirement getRequirementByName(
        CoverageRequirementTypeValue requirementTypeValue) {
        // The UNDEFINED value falls back to the input provider's active requirement instead of
        // looking up a name.
        if (CoverageRequirementType.UNDEFINED.equals(requirementTypeValue)) {
            return getHeatmapInputProvider().getActiveRequirement();
        }
        String requirementName = requirementTypeValue.get();
        // The repository lookup may return null, and the caller checks for that before using the
        // result.
        return getHeatmapInputProvider()
            .getDomain()
            .getRequirementsRepository()
            .getRequirementByName(requirementName);
    }

    @Override
    public String getPersistentName() {
        return "Requirement";
    }

    @Override
    public boolean isRequirementHeatmapType() {
        return true;
    }
}
