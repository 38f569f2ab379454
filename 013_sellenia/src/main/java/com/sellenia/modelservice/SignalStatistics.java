/*
 * Holds the summaries for one window of a survey track: the track id, the start, end and summary
 * times, and two arrays of value summaries, one for signal strength and one for noise. The
 * constructor stores both arrays as given, and the getters return those same arrays. A caller who
 * changes an element therefore changes what every other holder of this object sees.
 */
package com.sellenia.modelservice;

import java.util.UUID;

/**
 * Summaries of the signals (and noise) heard during a window of a survey track; times in
 * milliseconds, the summary time being the moment the window stands for.
 */
public class SignalStatistics {

    /**
     * A shared zero-length array for a window with no summaries. It has no elements to change, so
     * every holder can share it without affecting another.
     */
    public static final SignalValueSummary[] EMPTY_SUMMARY = new SignalValueSummary[0];

    private final UUID surveyTrackId;
    private final long startTime;
    private final long endTime;
    private final long summaryTime;
    private final SignalValueSummary[] signalStrengthSummaries;
    private final SignalValueSummary[] signalNoiseSummaries;

    public SignalStatistics(UUID surveyTrackId, long startTime, long endTime, long summaryTime,
            SignalValueSummary[] signalStrengthSummaries, SignalValueSummary[] signalNoiseSummaries) {
        this.surveyTrackId = surveyTrackId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.summaryTime = summaryTime;
        this.signalStrengthSummaries = signalStrengthSummaries;
        this.signalNoiseSummaries = signalNoiseSummaries;
    }

    public UUID getSurveyTrackId() {
        return surveyTrackId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getSummaryTime() {
        return summaryTime;
    }

    public SignalValueSummary[] getSignalStrengthSummaries() {
        return signalStrengthSummaries;
    }

    public SignalValueSummary[] getSignalNoiseSummaries() {
        return signalNoiseSummaries;
    }
}
