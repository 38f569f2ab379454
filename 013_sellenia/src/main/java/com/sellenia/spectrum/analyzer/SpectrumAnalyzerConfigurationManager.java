/*
 * Extends the generic device configuration contract with spectrum analyzer settings. It adds
 * per-device setters for frequency intervals, automatic configuration and survey mode, plus
 * getters for the intervals and the automatic flag. Each call takes the target analyzer as its
 * first argument.
 */
package com.sellenia.spectrum.analyzer;

import com.sellenia.device.generic.GenericDeviceConfigurationManager;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.Set;

public interface SpectrumAnalyzerConfigurationManager
      extends GenericDeviceConfigurationManager<SpectrumAnalyzer> {

   void setFrequencyIntervals(SpectrumAnalyzer device, Set<FrequencyInterval> frequencyIntervals);

   void setAutomaticConfiguration(SpectrumAnalyzer device, boolean autoConfiguration);

   void setSurvey(SpectrumAnalyzer device, boolean survey);

   Set<FrequencyInterval> getFrequencyIntervals(SpectrumAnalyzer device);

   boolean isAutomaticConfiguration(SpectrumAnalyzer device);

}
