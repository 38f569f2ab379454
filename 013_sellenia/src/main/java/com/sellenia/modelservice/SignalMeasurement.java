package com.sellenia.modelservice;

import java.util.Date;
import java.util.UUID;

/**
 * A measurement of one signal source during a survey track: when, in which scanning, and how sure
 * the position is (belief, 0 to 1).
 */
public abstract class SignalMeasurement extends Measurement {

    protected int scanningIndex;
    protected UUID logicalSignalSourceId;

    protected SignalMeasurement(UUID surveyTrackId, Date timestamp, int scanningIndex, UUID logicalSignalSourceId,
            float belief) {
        super(surveyTrackId, timestamp, belief);
        this.scanningIndex = scanningIndex;
        this.logicalSignalSourceId = logicalSignalSourceId;
    }

    protected SignalMeasurement(SignalMeasurement other) {
        this(other.surveyTrackId, other.timestamp, other.scanningIndex, other.logicalSignalSourceId, other.belief);
    }

    public int getScanningIndex() {
        return scanningIndex;
    }

    public UUID getLogicalSignalSourceId() {
        return logicalSignalSourceId;
    }
}
