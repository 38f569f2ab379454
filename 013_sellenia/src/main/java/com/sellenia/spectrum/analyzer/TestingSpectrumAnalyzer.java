/*
 * Builds a spectrum analyzer from the given information and capabilities and passes an empty
 * Optional as the base class's third argument. The one-argument constructor supplies default
 * capabilities: an empty set, two empty OptionalInts and false.
 */
package com.sellenia.spectrum.analyzer;

import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerCapabilities;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;

import java.util.Collections;
import java.util.Optional;
import java.util.OptionalInt;

public class TestingSpectrumAnalyzer extends AbstractSpectrumAnalyzer {

   public TestingSpectrumAnalyzer(SpectrumAnalyzerInformation info) {
      this(info, new SpectrumAnalyzerCapabilities(Collections.emptySet(), OptionalInt.empty(), OptionalInt.empty(), false));
   }
   
   public TestingSpectrumAnalyzer(SpectrumAnalyzerInformation info, SpectrumAnalyzerCapabilities capabilities) {
      super(capabilities, info, Optional.empty());
   }

}
