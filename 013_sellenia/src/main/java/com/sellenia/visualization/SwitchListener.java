package com.sellenia.visualization;

import com.sellenia.visualization.options.VisualizationVariableDefinition;

/**
 * Told when the value of a visualization switch variable changes.
 */
public interface SwitchListener {

    void switchValueUpdated(VisualizationVariableDefinition switchVariable);
}
