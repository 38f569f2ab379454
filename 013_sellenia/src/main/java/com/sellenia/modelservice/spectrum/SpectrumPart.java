package com.sellenia.modelservice.spectrum;

import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

/**
 * One part of a spectrum sweep: a frequency range stepped through at a fixed resolution, each
 * step listened to for the dwell time, and the powers measured.
 */
public interface SpectrumPart {

    FrequencyInterval getFrequencyInterval();

    Frequency getStepResolution();

    long getStepDwellTimeNanos();

    SpectrumPowerMeasurements getMeasurements();
}
