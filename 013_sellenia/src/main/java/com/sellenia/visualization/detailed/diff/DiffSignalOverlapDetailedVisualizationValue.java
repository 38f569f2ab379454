package com.sellenia.visualization.detailed.diff;

import com.sellenia.visualization.detailed.WifiAccessPointRadioOperation;

/**
 * Difference in the number of radios heard at a point, with the radios heard in only one survey.
 */
public interface DiffSignalOverlapDetailedVisualizationValue extends DiffDetailedVisualizationValue {

    double getCalibrationValue();

    double getTestValue();

    /**
     * True when radios of the calibration survey are not heard in the test survey.
     */
    boolean hasMissingAccessPoints();

    /**
     * True when the test survey hears radios the calibration survey did not.
     */
    boolean hasNewAccessPoints();

    void forEachMissingAccessPointRadio(WifiAccessPointRadioOperation operation);

    void forEachNewAccessPointRadio(WifiAccessPointRadioOperation operation);
}
