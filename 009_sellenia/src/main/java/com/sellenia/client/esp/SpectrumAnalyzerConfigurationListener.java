/*
 * Callback run with the spectrum analyzer whose configuration has changed.
 */
package com.sellenia.client.esp;

public interface SpectrumAnalyzerConfigurationListener {

    void configurationChanged(EspSpectrumAnalyzer spectrumAnalyzer);
}
