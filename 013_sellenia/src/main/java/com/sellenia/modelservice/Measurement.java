package com.sellenia.modelservice;

import java.util.Date;
import java.util.UUID;

/**
 * Something measured during a survey track at one time, with how sure it is (belief, 0 to 1).
 */
public abstract class Measurement {

    protected UUID surveyTrackId;
    protected Date timestamp;
    protected float belief;

    protected Measurement(UUID surveyTrackId, Date timestamp, float belief) {
        this.surveyTrackId = surveyTrackId;
        this.timestamp = timestamp;
        this.belief = belief;
    }

    public UUID getSurveyTrackId() {
        return surveyTrackId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public float getBelief() {
        return belief;
    }
}
