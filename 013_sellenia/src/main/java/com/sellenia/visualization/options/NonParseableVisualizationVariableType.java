package com.sellenia.visualization.options;

/**
 * A variable type whose values are set by the program only.
 */
public abstract class NonParseableVisualizationVariableType extends VisualizationVariableType {

    @Override
    public boolean isParseable() {
        return false;
    }
}
