/*
 * Immutable value describing what a spectrum analyzer supports: a set of frequency interval
 * groups, optional minimum and maximum sweep resolution, and whether dwell time can be adjusted.
 * Equality and hashing cover all four fields, so two capability objects built from equal parts
 * compare equal regardless of set order.
 */
package com.sellenia.sitesurvey.model.spectrum;

import java.util.Collections;
import java.util.HashSet;
import java.util.OptionalInt;
import java.util.Set;

public class SpectrumAnalyzerCapabilities {

    private final Set<SpectrumAnalyzerFrequencyIntervalGroup> supportedFrequencyGroups;
    private final OptionalInt minSweepResolution;
    private final OptionalInt maxSweepResolution;
    private final boolean adjustableDwellTime;
    
    public SpectrumAnalyzerCapabilities(Set<SpectrumAnalyzerFrequencyIntervalGroup> supportedFrequencyGroups,
            OptionalInt minSweepResolutionHz, OptionalInt maxSweepResolutionHz, boolean adjustableDwellTime) {
        
        // Copies the caller's set and wraps it read-only, so later changes to the argument do not
        // show here and the getter can hand out the field directly; a null argument fails here
        // with a NullPointerException from the HashSet constructor.
        this.supportedFrequencyGroups = Collections.unmodifiableSet(new HashSet<>(supportedFrequencyGroups));
        this.minSweepResolution = minSweepResolutionHz;
        this.maxSweepResolution = maxSweepResolutionHz;
        this.adjustableDwellTime = adjustableDwellTime;
    }
    
    /**
     * Callers get the read-only view, so attempts to modify it throw
     * UnsupportedOperationException.
     */
    public Set<SpectrumAnalyzerFrequencyIntervalGroup> getSupportedFrequencies() {
        return supportedFrequencyGroups;
    }
    
    public OptionalInt getMinSweepResolution() {
        return minSweepResolution;
    }
    
    public OptionalInt getMaxSweepResolution() {
        return maxSweepResolution;
    }
    
    // TODO consider to also define and communicate the min and max dwell times?
    public boolean isAdjustableDwellTime() {
        return adjustableDwellTime;
    }

    @Override
    public String toString() {
        return "SpectrumAnalyzerCapabilities [supportedFrequencyGroups=" + supportedFrequencyGroups
                + ", minSweepResolution=" + minSweepResolution + ", maxSweepResolution=" + maxSweepResolution
                + ", adjustableDwellTime=" + adjustableDwellTime + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses; with no groups, empty resolutions
        // and false the result is 37774988, since an empty OptionalInt and an empty set both hash
        // to 0.
        result = prime * result + (adjustableDwellTime ? 1231 : 1237);
        result = prime * result + ((maxSweepResolution == null) ? 0 : maxSweepResolution.hashCode());
        result = prime * result + ((minSweepResolution == null) ? 0 : minSweepResolution.hashCode());
        result = prime * result + ((supportedFrequencyGroups == null) ? 0 : supportedFrequencyGroups.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so instances of a subclass never equal a plain instance.
        if (getClass() != obj.getClass())
            return false;
        SpectrumAnalyzerCapabilities other = (SpectrumAnalyzerCapabilities) obj;
        if (adjustableDwellTime != other.adjustableDwellTime)
            return false;
        if (maxSweepResolution == null) {
            if (other.maxSweepResolution != null)
                return false;
        } else if (!maxSweepResolution.equals(other.maxSweepResolution))
            return false;
        if (minSweepResolution == null) {
            if (other.minSweepResolution != null)
                return false;
        } else if (!minSweepResolution.equals(other.minSweepResolution))
            return false;
        // The set is compared by contents, not by iteration order.
        if (supportedFrequencyGroups == null) {
            if (other.supportedFrequencyGroups != null)
                return false;
        } else if (!supportedFrequencyGroups.equals(other.supportedFrequencyGroups))
            return false;
        return true;
    }
}
