/*
 * Declares the configuration side of a heatmap updater. Callers set and read variable values per
 * definition, ask which options a view supports, apply a coverage requirement, reach the traffic
 * profile manager and set level ranges per id. The boolean returned by configure tells the caller
 * whether the heatmap has to be recalculated.
 */
package com.sellenia.sitesurvey.heatmap.updater;

import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.capacity.TrafficProfileManager;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

public interface VisualizationUpdaterConfiguration {
    /**
     * change values for variables affecting the appearance of the heatmap
     * @return  true => heatmap needs to be recalculated
     */
    boolean configure(final VisualizationVariableDefinition def, final VisualizationVariableValue value);
    VisualizationVariableValue getConfiguredValue(final VisualizationVariableDefinition def);
    SupportedVisualizationOptions getSupportedOptions(final String forViewId);
    void configureRequirements(Requirement requirement);

    TrafficProfileManager getTrafficProfileManager();

    /**
     * Has the same signature as VisualizationLevels.setLevels, so one implementation method
     * satisfies both interfaces.
     */
    void setLevels(final String id, final Range[] levels);
}
