/*
 * Accepts a track only when it holds calibration or testing data; used to pick tracks for RSSI
 * collection.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.recording.Track;

class CalibrationOrTestingRssiTrackSpecification implements Specification<Track> {
    @Override
    public boolean matches(Track track) {
        return (track.isCalibrationData() || track.isTestingData());
    }
}
