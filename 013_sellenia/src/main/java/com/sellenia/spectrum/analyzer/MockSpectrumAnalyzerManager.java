/*
 * Mock spectrum analyzer manager whose only addition to its generic mock base is returning a new,
 * empty SpectrumAnalyzerConfiguration when one is requested.
 */
package com.sellenia.spectrum.analyzer;

import com.sellenia.device.generic.MockGenericDeviceManager;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;

public class MockSpectrumAnalyzerManager extends MockGenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration>{

	@Override
	protected SpectrumAnalyzerConfiguration createConfiguration() {
		return new SpectrumAnalyzerConfiguration();
	}
	
	
}
