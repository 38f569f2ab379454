/*
 * Describes a numbered group of frequency intervals together with an optional cap on how many of
 * them may be taken at once. The interval set is fixed at construction, so equals and hashCode
 * stay stable while a group sits in a set or serves as a map key. Equality compares the group id,
 * the interval set and the cap.
 */
package com.sellenia.sitesurvey.model.spectrum;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Frequency intervals a spectrum analyzer can sweep together, with the most intervals of the group it takes at once.
 */
public class SpectrumAnalyzerFrequencyIntervalGroup {

    private final int groupId;
    private final Set<SpectrumAnalyzerFrequencyInterval> frequencyIntervals;
    private final Optional<Integer> maximumIntervals;

    public SpectrumAnalyzerFrequencyIntervalGroup(int groupId, Set<SpectrumAnalyzerFrequencyInterval> frequencyIntervals,
            Optional<Integer> maximumIntervals) {
        this.groupId = groupId;
        // The set is copied into a HashSet and then wrapped, so later changes to the caller's set
        // do not reach the group. Intervals that are equal collapse into one entry.
        this.frequencyIntervals = Collections.unmodifiableSet(new HashSet<>(frequencyIntervals));
        this.maximumIntervals = maximumIntervals;
    }

    public int getGroupId() {
        return groupId;
    }

    public Set<SpectrumAnalyzerFrequencyInterval> getFrequencyIntervals() {
        return frequencyIntervals;
    }

    public Optional<Integer> getMaximumIntervals() {
        return maximumIntervals;
    }

    @Override
    public String toString() {
        return "SpectrumAnalyzerFrequencyIntervalGroup [groupId=" + groupId + ", frequencyIntervals=" + frequencyIntervals
                + ", maximumIntervals=" + maximumIntervals + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + groupId;
        result = prime * result + frequencyIntervals.hashCode();
        // A null Optional hashes as 0 and, in equals, matches only another null. An empty Optional
        // is compared as a value.
        result = prime * result + ((maximumIntervals == null) ? 0 : maximumIntervals.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        SpectrumAnalyzerFrequencyIntervalGroup other = (SpectrumAnalyzerFrequencyIntervalGroup) obj;
        // Set equality ignores order, so two groups with the same id and cap are equal even when
        // built from sets that iterate differently.
        return groupId == other.groupId && frequencyIntervals.equals(other.frequencyIntervals)
                && (maximumIntervals == null ? other.maximumIntervals == null : maximumIntervals.equals(other.maximumIntervals));
    }
}
