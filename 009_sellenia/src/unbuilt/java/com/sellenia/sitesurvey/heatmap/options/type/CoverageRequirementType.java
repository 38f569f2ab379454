package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.visualization.options.ParseableVisualizationVariableType;
import com.sellenia.visualization.options.VisualizationVariableValue;

/**
 * Requirement names are free text, so parsing wraps the string as it is. UNDEFINED stands for no
 * requirement.
 */
public class CoverageRequirementType extends ParseableVisualizationVariableType {

    public static final CoverageRequirementType$CoverageRequirementTypeValue UNDEFINED = new CoverageRequirementType$CoverageRequirementTypeValue();

    /**
     * A null name throws, because Optional.of rejects null.
     */
    public VisualizationVariableValue parse(String requirementName) {
        return new CoverageRequirementType$CoverageRequirementTypeValue(requirementName);
    }

}
