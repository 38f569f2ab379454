package com.sellenia.visualization;

/**
 * What a visualization shows: its ranges and how its values are to be read.
 */
public interface VisualizationInfo {

    Range[] getRanges();

    boolean isDifferenceVisualization();

    VisualizationViewAsType getViewAsType();

    boolean hasMissingValues();

    VisualizationProperties getVisualizationProperties();
}
