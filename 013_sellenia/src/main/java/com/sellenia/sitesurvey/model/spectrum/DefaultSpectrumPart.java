/*
 * Holds one part of a spectrum sweep as fixed values: the frequency interval it covers, the step
 * resolution, the dwell time per step and its power measurements. Nothing is computed or checked,
 * and each getter returns exactly the constructor argument. Whether the bytes sit in memory or are
 * read on demand depends on the SpectrumPowerMeasurements implementation passed in.
 */
package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.modelservice.spectrum.SpectrumPowerMeasurements;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

public class DefaultSpectrumPart implements SpectrumPart {

    private final FrequencyInterval frequencyInterval;
    private final Frequency stepResolution;
    /**
     * Dwell time of a single step, kept in nanoseconds as a plain long with no unit type.
     */
    private final long stepDwellTimeNanos;
    private final SpectrumPowerMeasurements measurements;

    public DefaultSpectrumPart(FrequencyInterval frequencyInterval, Frequency stepResolution, long stepDwellTimeNanos,
                               SpectrumPowerMeasurements measurements) {
        this.frequencyInterval = frequencyInterval;
        this.stepResolution = stepResolution;
        this.stepDwellTimeNanos = stepDwellTimeNanos;
        this.measurements = measurements;
    }

    @Override
    public FrequencyInterval getFrequencyInterval() {
        return frequencyInterval;
    }

    @Override
    public Frequency getStepResolution() {
        return stepResolution;
    }

    @Override
    public long getStepDwellTimeNanos() {
        return stepDwellTimeNanos;
    }

    @Override
    public SpectrumPowerMeasurements getMeasurements() {
        return measurements;
    }
}
