/*
 * A Wi-Fi track. The generic base class keeps the scanning unit, the testing and calibration flags
 * and, when given, the scanning time intervals. This class adds the scanning configuration the
 * adapter ran with.
 */
package com.sellenia.sitesurvey.model.survey;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.sitesurvey.model.survey.recording.DefaultGenericTrack;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.wifi.ScanningUnit;

import java.util.List;

public class DefaultTrack extends DefaultGenericTrack<ScanningUnit> implements Track {

    private final ScanningConfiguration scanningConfiguration;

    /**
     * Does not pass scanning time intervals, so the base class sets up the interval list itself.
     */
    public DefaultTrack(ScanningUnit scanningUnit, ScanningConfiguration scanningConfiguration, boolean isTestingData, boolean isCalibrationData) {
        super(scanningUnit, isTestingData, isCalibrationData);
        this.scanningConfiguration = scanningConfiguration;
    }

    /**
     * Passes known scanning time intervals to the base class. The configuration is stored as
     * given, just as in the other constructor.
     */
    public DefaultTrack(List<TimeInterval> scanningTimeIntervals, ScanningUnit scanningUnit, ScanningConfiguration scanningConfiguration, boolean isTestingData, boolean isCalibrationData) {
        super(scanningTimeIntervals, scanningUnit, isTestingData, isCalibrationData);
        this.scanningConfiguration = scanningConfiguration;
    }

    @Override
    public ScanningConfiguration getScanningConfiguration() {
        return scanningConfiguration;
    }
}
