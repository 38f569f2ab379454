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
     * True when an option of that name is supported and the text parses to an allowed value (the
     * report templates give options as name and text).
     */
    default boolean validate(String optionName, String valueText) {
        VisualizationVariableDefinition definition = getByName(optionName);
        if (definition == null) {
            return false;
        }
        VisualizationVariableValue value = definition.parse(valueText);
        return value != null && validate(definition, value);
    }

    /**
     * The default of a supported option, or null.
     */
    VisualizationVariableValue getDefault(VisualizationVariableDefinition definition);

    VisualizationVariableDefinition[] getOptions();
}
