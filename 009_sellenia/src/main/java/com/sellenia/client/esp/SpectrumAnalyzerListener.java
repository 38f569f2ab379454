/*
 * Lifecycle callbacks for the spectrum analyzer; every method defaults to doing nothing.
 */
package com.sellenia.client.esp;

public interface SpectrumAnalyzerListener {

    default void initialSpectrumAnalyzer(EspSpectrumAnalyzer spectrumAnalyzer) {
    }

    default void spectrumAnalyzerConnected(EspSpectrumAnalyzer spectrumAnalyzer) {
    }

    default void spectrumAnalyzerDisconnected(EspSpectrumAnalyzer spectrumAnalyzer) {
    }
}
