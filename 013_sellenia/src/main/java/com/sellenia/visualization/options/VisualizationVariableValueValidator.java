package com.sellenia.visualization.options;

/**
 * Tells whether a value is allowed for a variable.
 */
public interface VisualizationVariableValueValidator {

    boolean validate(VisualizationVariableValue value);
}
