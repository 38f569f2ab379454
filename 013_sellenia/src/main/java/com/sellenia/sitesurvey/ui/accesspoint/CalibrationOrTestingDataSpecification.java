/*
 * Matches a recording track when the track is flagged as calibration data or as testing data. Any
 * filter built on this specification keeps both kinds of track and rejects every other track.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.recording.Track;

class CalibrationOrTestingDataSpecification implements Specification<Track> {
    
    CalibrationOrTestingDataSpecification(PositionOfStrongestSignalStrengthMeasurement positionOfStrongestSignalStrengthMeasurement) {
        this.measurement = positionOfStrongestSignalStrengthMeasurement;
    }

    final PositionOfStrongestSignalStrengthMeasurement measurement;
    @Override
    public boolean matches( final Track t ) {
        return t.isCalibrationData()
            || t.isTestingData();
    }
}
