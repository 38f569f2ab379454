package com.sellenia.visualization.options;

/**
 * The type of a visualization variable: which values it takes and whether they can be read from a
 * string.
 */
public abstract class VisualizationVariableType {

    public abstract boolean isParseable();
}
