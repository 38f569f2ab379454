/*
 * Describes one scan by a device within a survey track, identified by the track and a scanning
 * index, with its start and end times.
 */
package com.sellenia.modelservice;

import java.util.UUID;

/**
 * One scan of a device during a survey track; times in milliseconds.
 */
public class Scanning {

    private final UUID surveyTrackId;
    private final int scanningIndex;
    private final UUID deviceId;
    private final long startTime;
    private final long endTime;

    public Scanning(UUID surveyTrackId, int scanningIndex, UUID deviceId, long startTime, long endTime) {
        this.surveyTrackId = surveyTrackId;
        this.scanningIndex = scanningIndex;
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public UUID getSurveyTrackId() {
        return surveyTrackId;
    }

    public int getScanningIndex() {
        return scanningIndex;
    }

    public UUID getDeviceId() {
        return deviceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The middle of the scan.
     */
    public long getTime() {
        // Halving each time before adding keeps the sum within the long range, but each halving
        // truncates: start 1001 and end 1003 give 500 + 501 = 1001, not 1002.
        return startTime / 2 + endTime / 2;
    }
}
