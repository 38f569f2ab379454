package com.sellenia.modelservice;

import java.util.Date;
import java.util.UUID;

/**
 * In which context (area) the surveyor was at one time of a track.
 */
public class ContextMeasurement extends Measurement {

    private final long contextId;

    public ContextMeasurement(UUID surveyTrackId, Date timestamp, long contextId, float belief) {
        super(surveyTrackId, timestamp, belief);
        this.contextId = contextId;
    }

    public long getContextId() {
        return contextId;
    }
}
