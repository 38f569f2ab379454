package com.sellenia.visualization;

/**
 * Which value ranges a visualization is drawn with.
 */
public interface VisualizationRangeControl {

    enum VISUALIZATION_RANGE_MODE {
        /** The ranges selected for the visualization. */
        VISUALIZATION_SELECTED
    }

    VISUALIZATION_RANGE_MODE getVisualizationRangeMode();
}
