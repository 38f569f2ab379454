/*
 * Implements the spectrum analyzer configuration manager contract with no effect. Every setter,
 * the start and stop change calls and listener registration do nothing. Every query answers as if
 * the analyzer were inactive, not automatically configured and without frequency intervals. This
 * holds whichever analyzer is passed.
 */
package com.sellenia.spectrum.analyzer;

import com.sellenia.device.generic.GenericDeviceConfigurationChangeListener;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.Collections;
import java.util.Set;

public class NullSpectrumAnalyzerConfigurationManager implements SpectrumAnalyzerConfigurationManager {

   @Override
   public void startConfigurationChange() {
   }
   
   @Override
   public void setActive(SpectrumAnalyzer analyzer, boolean active) {
   }
   
   @Override
   public void setFrequencyIntervals(SpectrumAnalyzer analyzer, Set<FrequencyInterval> frequencyIntervals) {
   }
   
   @Override
   public void setAutomaticConfiguration(SpectrumAnalyzer analyzer, boolean automaticConfiguration) {
   }
   
   @Override
   public void setSurvey(SpectrumAnalyzer analyzer, boolean survey) {
   }
   
   @Override
   public void stopConfigurationChange() {
   }
   
   @Override
   public Set<FrequencyInterval> getFrequencyIntervals(SpectrumAnalyzer analyzer) {
      // Returns the shared immutable empty set, so a caller that adds to the result gets an
      // UnsupportedOperationException.
      return Collections.emptySet();
   }
   
   @Override
   public boolean isActive(SpectrumAnalyzer analyzer) {
      return false;
   }
   
   @Override
   public boolean isAutomaticConfiguration(SpectrumAnalyzer analyzer) {
      return false;
   }
   
   @Override
   public void addConfigurationChangeListener(GenericDeviceConfigurationChangeListener<SpectrumAnalyzer> listener) {
   }
   
   @Override
   public void removeConfigurationChangeListener(GenericDeviceConfigurationChangeListener<SpectrumAnalyzer> listener) {
   }
   
}
