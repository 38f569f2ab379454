package com.sellenia.modelservice.spectrum;

import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

/**
 * A run of power values of one spectrum sweep: from the low end of its frequency interval, one value each step
 * resolution, each listened to for the dwell time.
 */
public interface SpectrumPart {

    FrequencyInterval getFrequencyInterval();

    Frequency getStepResolution();

    long getStepDwellTimeNanos();

    SpectrumPowerMeasurements getMeasurements();
}
