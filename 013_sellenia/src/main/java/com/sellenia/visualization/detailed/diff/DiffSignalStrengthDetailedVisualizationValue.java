package com.sellenia.visualization.detailed.diff;

import com.sellenia.visualization.detailed.WifiAccessPointRadioOperation;

/**
 * Difference in signal strength at a point, with the strongest radio of each survey.
 */
public interface DiffSignalStrengthDetailedVisualizationValue extends DiffDetailedVisualizationValue {

    /**
     * Hands the strongest radio of the calibration survey to the operation, if there is one.
     */
    void fetchCalibrationRadio(WifiAccessPointRadioOperation operation);

    /**
     * Hands the strongest radio of the test survey to the operation, if there is one.
     */
    void fetchTestRadio(WifiAccessPointRadioOperation operation);
}
