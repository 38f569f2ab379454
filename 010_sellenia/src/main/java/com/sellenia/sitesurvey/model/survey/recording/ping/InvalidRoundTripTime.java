/*
 * Singleton round-trip time that stands for no measured value: both value getters return 0,
 * isKnown is false and describe gives an empty string.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

public class InvalidRoundTripTime implements RoundTripTime {

    public static final InvalidRoundTripTime INSTANCE = new InvalidRoundTripTime();

    private InvalidRoundTripTime() {
    }

    @Override
    public double getValueInMilliseconds() {
        return 0;
    }


    @Override
    public long getValueInNanos() {
        return 0;
    }

    @Override
    public boolean isKnown() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public int compareTo( RoundTripTime o ) {
        // Reports itself as less than any other RoundTripTime, and returns 0 only when compared
        // with the singleton.
        return INSTANCE == o ? 0 : -1;
    }

    @Override
    public int hashCode() {
        // A constant hash matches equals, because the private constructor leaves the singleton as
        // the only instance.
        return 42;
    }

    @Override
    public boolean equals( Object obj ) {
        return INSTANCE == obj;
    }

    @Override
    public String describe() {
        return "";
    }

}
