package com.sellenia.modelservice;

import java.util.Date;
import java.util.UUID;

/**
 * A measurement of one signal source during a survey track: when, in which scanning, and how sure
 * the position is (belief, 0 to 1).
 */
public abstract class SignalMeasurement {

    protected UUID surveyTrackId;
    protected Date timestamp;
    protected int scanningIndex;
    protected UUID logicalSignalSourceId;
    protected float belief;

    protected SignalMeasurement(UUID surveyTrackId, Date timestamp, int scanningIndex, UUID logicalSignalSourceId,
            float belief) {
        this.surveyTrackId = surveyTrackId;
        this.timestamp = timestamp;
        this.scanningIndex = scanningIndex;
        this.logicalSignalSourceId = logicalSignalSourceId;
        this.belief = belief;
    }

    protected SignalMeasurement(SignalMeasurement other) {
        this(other.surveyTrackId, other.timestamp, other.scanningIndex, other.logicalSignalSourceId, other.belief);
    }

    public UUID getSurveyTrackId() {
        return surveyTrackId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public int getScanningIndex() {
        return scanningIndex;
    }

    public UUID getLogicalSignalSourceId() {
        return logicalSignalSourceId;
    }

    public float getBelief() {
        return belief;
    }
}
