/*
 * Ties one scanned measurement to its survey, so the measurement's map position can be read from
 * the survey route at the measurement's timestamp. Validity and ranking both build on that route
 * lookup.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.physics.Power;

class PositionCandidate {
    Survey survey;
    Measurement measurement;

    PositionCandidate(Survey survey, Measurement measurement) {
        this.survey = survey;
        this.measurement = measurement;
    }

    /**
     * A candidate with no position (null or NullPosition) never wins, not even against null.
     * Otherwise any candidate beats null, and two positioned candidates are ranked by
     * isStrongerThan on their measurements.
     */
    boolean isBetterThan(PositionCandidate candidate) {
        Position position = getPosition();
        if (position == null || position == NullPosition.INSTANCE) {
            return false;
        }
        if (candidate == null) {
            return true;
        }
        return measurement.isStrongerThan(candidate.measurement);
    }

    Position getPosition() {
        Position position = survey.getRecording().getRoute().positionAt(measurement.getTimestamp());
        return position;
    }

    boolean isValid(Power threshold) {
        return measurement.getStationMeasurement().satisfies(threshold) && isOnRoute() && measurement.isMeasuredOnAccessPointChannel();
    }

    private boolean isOnRoute() {
        return survey.getRecording().getRoute().getTimeInterval().includes(measurement.getTimestamp());
    }
}
