/*
 * Value pairing a FrequencyInterval with an optional maximumIntervals count, with equality and
 * hashing over both fields. The constructor stores both references as given, without copying or
 * null checks.
 */
package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.Optional;

public class SpectrumAnalyzerFrequencyInterval {

    private final FrequencyInterval frequencyInterval;
    /**
     * Uses Optional<Integer> rather than OptionalInt; the field itself may also be null since
     * nothing rejects it, which hashCode and equals handle.
     */
    private final Optional<Integer> maximumIntervals;
    
    public SpectrumAnalyzerFrequencyInterval(FrequencyInterval frequencyInterval, Optional<Integer> maximumIntervals) {
        this.frequencyInterval = frequencyInterval;
        this.maximumIntervals = maximumIntervals;
    }
    
    public FrequencyInterval getFrequencyInterval() {
        return frequencyInterval;
    }
    
    public Optional<Integer> getMaximumIntervals() {
        return maximumIntervals;
    }

    @Override
    public String toString() {
        return "SpecrumAnalyzerFrequencyIntervalGroup [frequencyInterval=" + frequencyInterval + ", maximumIntervals="
                + maximumIntervals
                + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null interval contributes 0, as does an empty Optional, so an instance with a null
        // interval and Optional.empty() hashes to 31 * 31 = 961.
        result = prime * result + ((frequencyInterval == null) ? 0 : frequencyInterval.hashCode());
        result = prime * result + ((maximumIntervals == null) ? 0 : maximumIntervals.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance is never equal to a plain one.
        if (getClass() != obj.getClass())
            return false;
        SpectrumAnalyzerFrequencyInterval other = (SpectrumAnalyzerFrequencyInterval) obj;
        if (frequencyInterval == null) {
            if (other.frequencyInterval != null)
                return false;
        } else if (!frequencyInterval.equals(other.frequencyInterval))
            return false;
        if (maximumIntervals == null) {
            if (other.maximumIntervals != null)
                return false;
        } else if (!maximumIntervals.equals(other.maximumIntervals))
            return false;
        return true;
    }
    
}
