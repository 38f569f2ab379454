package com.sellenia.visualization;

/**
 * How a visualization shows its data: as is, or as the difference between the calibration surveys
 * and the test surveys.
 */
public enum VisualizationViewAsType {
    NORMAL(false),
    CALIBRATION_SURVEYS_VERSUS_TEST_SURVEYS(true);

    private final boolean difference;

    private VisualizationViewAsType(boolean difference) {
        this.difference = difference;
    }

    public boolean isDifference() {
        return difference;
    }

    /**
     * Only the difference view needs the test surveys' data.
     */
    public boolean isDependsOnTestSurveyData() {
        return difference;
    }
}
