/*
 * Accepts a track only when it holds calibration or testing data; the position estimator uses it
 * to pick tracks.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.recording.Track;

class CalibrationOrTestingTrackSpecification implements Specification<Track> {
    @Override
    public boolean matches(Track track) {
        return (track.isCalibrationData() || track.isTestingData());
    }
}
