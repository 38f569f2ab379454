/*
 * Comparable round-trip time that may be unknown, readable in nanoseconds, milliseconds or as
 * text.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

public interface RoundTripTime extends Comparable<RoundTripTime> {

    boolean isKnown();

    long getValueInNanos();

    double getValueInMilliseconds();

    String describe();

}
