package com.sellenia.modelservice.spectrum;

import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

/**
 * A run of a sweep with one step resolution: one measured power per step, from the low edge of
 * its frequency interval up.
 */
public interface SpectrumPart {

    FrequencyInterval getFrequencyInterval();

    Frequency getStepResolution();

    long getStepDwellTimeNanos();

    SpectrumPowerMeasurements getMeasurements();
}
