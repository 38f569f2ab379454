package com.sellenia.visualization.options;

/**
 * A variable type whose values can be read from an option string.
 */
public abstract class ParseableVisualizationVariableType extends VisualizationVariableType {

    @Override
    public boolean isParseable() {
        return true;
    }

    /**
     * @return the value, or null if the string is not one of this type
     */
    public abstract VisualizationVariableValue parse(String valueStr);
}
