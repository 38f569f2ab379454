package com.sellenia.visualization.options;

/**
 * The value of a visualization variable (a heatmap option).
 */
public abstract class VisualizationVariableValue {

    /**
     * The value as written in an option string, in the form the variable's type parses.
     */
    public abstract String toOptionString();
}
