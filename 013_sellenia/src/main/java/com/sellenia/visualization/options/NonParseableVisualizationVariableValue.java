package com.sellenia.visualization.options;

/**
 * A value that is set by the program only and is never read back from an option string.
 */
public abstract class NonParseableVisualizationVariableValue extends VisualizationVariableValue {

    @Override
    public String toOptionString() {
        return toString();
    }
}
