/*
 * Contract for a spectrum analyzer that exposes its scan device details and analyzer information.
 */
package com.sellenia.client.esp;

import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;

public interface SpectrumAnalyzer {

    SidekickDeviceInformation scanDeviceInformation();

    SpectrumAnalyzerInformation getInformation();
}
