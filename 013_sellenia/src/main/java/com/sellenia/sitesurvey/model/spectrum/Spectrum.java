/*
 * Holds one sweep as its time interval, its overall frequency interval and its ordered parts.
 * getSweepEnd converts the interval's end to a java.util.Date for callers that need that type.
 */
package com.sellenia.sitesurvey.model.spectrum;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.modelservice.spectrum.SpectrumSweep;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One sweep of a spectrum analyzer over its frequency range, in parts.
 */
public class Spectrum implements SpectrumSweep {

    private final TimeInterval timeInterval;
    private final FrequencyInterval frequencyInterval;
    private final List<SpectrumPart> parts;

    public Spectrum(TimeInterval timeInterval, FrequencyInterval frequencyInterval, List<SpectrumPart> parts) {
        this.timeInterval = timeInterval;
        this.frequencyInterval = frequencyInterval;
        // The list is copied, so later changes to the caller's list do not reach the sweep.
        // getParts, however, returns this internal list itself.
        this.parts = new ArrayList<>(parts);
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    /** When the sweep ended (the end of its time interval). */
    public Date getSweepEnd() {
        return timeInterval.end().asJavaUtilDate();
    }

    @Override
    public FrequencyInterval getFrequencyInterval() {
        return frequencyInterval;
    }

    @Override
    public List<SpectrumPart> getParts() {
        return parts;
    }
}
