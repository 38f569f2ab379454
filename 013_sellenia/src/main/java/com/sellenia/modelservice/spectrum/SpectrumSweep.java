package com.sellenia.modelservice.spectrum;

import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.List;

/**
 * One sweep of a spectrum analyzer during a survey route: the frequencies it covered, in parts of
 * equal step resolution.
 */
public interface SpectrumSweep {

    FrequencyInterval getFrequencyInterval();

    List<SpectrumPart> getParts();
}
