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
     * True when the option of that name is supported and the text parses into an allowed value.
     */
    default boolean validate(String name, String value) {
        VisualizationVariableDefinition definition = getByName(name);
        if (definition == null) {
            return false;
        }
        VisualizationVariableValue parsed = definition.parse(value);
        return parsed != null && validate(definition, parsed);
    }

    /**
     * The default of a supported option, or null.
     */
    VisualizationVariableValue getDefault(VisualizationVariableDefinition definition);

    VisualizationVariableDefinition[] getOptions();
}
