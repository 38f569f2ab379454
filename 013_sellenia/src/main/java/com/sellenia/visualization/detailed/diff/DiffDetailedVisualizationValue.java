package com.sellenia.visualization.detailed.diff;

import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;

/**
 * A point of a difference heatmap: the value of the calibration survey against the value of the
 * test survey.
 */
public interface DiffDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    boolean hasCalibrationValue();

    boolean hasTestValue();

    /**
     * True when both surveys have a value here.
     */
    boolean isComparisonPossible();

    boolean hasDifference();

    /**
     * Test value minus calibration value.
     */
    double getDifferenceValue();

    /**
     * The difference rounded as the heatmap levels show it.
     */
    double getRoundedDifferenceValue();
}
