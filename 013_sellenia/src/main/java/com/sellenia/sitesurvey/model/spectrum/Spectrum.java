package com.sellenia.sitesurvey.model.spectrum;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.Collections;
import java.util.List;

/**
 * One sweep of a spectrum analyzer: when it ran, the whole frequency interval it covered and its parts (each part a run
 * of power values at one step resolution).
 */
public class Spectrum {

    private final TimeInterval timeInterval;
    private final FrequencyInterval frequencyInterval;
    private final List<SpectrumPart> parts;

    public Spectrum(TimeInterval timeInterval, FrequencyInterval frequencyInterval, List<SpectrumPart> parts) {
        this.timeInterval = timeInterval;
        this.frequencyInterval = frequencyInterval;
        this.parts = Collections.unmodifiableList(parts);
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public FrequencyInterval getFrequencyInterval() {
        return frequencyInterval;
    }

    public List<SpectrumPart> getParts() {
        return parts;
    }

    @Override
    public String toString() {
        return "Spectrum [timeInterval=" + timeInterval + ", frequencyInterval=" + frequencyInterval + ", parts=" + parts.size() + "]";
    }
}
