package com.sellenia.visualization.options;

/**
 * The options a visualization (heatmap) takes, with their defaults and the values allowed.
 */
public interface SupportedVisualizationOptions {

    boolean isSupported(VisualizationVariableDefinition definition);

    /**
     * The supported option of that name, or null.
     */
    VisualizationVariableDefinition getByName(String name);

    /**
     * True when the option is supported and the value is allowed for it.
     */
    boolean validate(VisualizationVariableDefinition definition, VisualizationVariableValue value);

    /**
     * The default of a supported option, or null.
     */
    VisualizationVariableValue getDefault(VisualizationVariableDefinition definition);

    VisualizationVariableDefinition[] getOptions();
}
