/*
 * Lets callers test whether an analyzer is the active one and subscribe to its configuration
 * changes.
 */
package com.sellenia.client.esp;

public interface SpectrumAnalyzerConfigurationManager {

    boolean isActive(SpectrumAnalyzer spectrumAnalyzer);

    void addConfigurationChangeListener(SpectrumAnalyzerConfigurationListener listener);

    void removeConfigurationChangeListener(SpectrumAnalyzerConfigurationListener listener);
}
