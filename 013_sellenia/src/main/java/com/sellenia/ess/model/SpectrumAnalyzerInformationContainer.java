/*
 * Wraps one list of SpectrumAnalyzerInformation entries that starts empty, so a fresh container
 * never returns null from its getter.
 */
package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): SpectrumAnalyzerInformationContainer.
 */
public class SpectrumAnalyzerInformationContainer {
    private List<SpectrumAnalyzerInformation> spectrumAnalyzerInformations = new ArrayList<>();

    /**
     * Returns the stored list itself, not a copy, so adding to the result changes this container.
     */
    public List<SpectrumAnalyzerInformation> getSpectrumAnalyzerInformations() {
        return spectrumAnalyzerInformations;
    }

    /**
     * Replaces the whole list reference. Passing null makes later getter calls return null.
     */
    public void setSpectrumAnalyzerInformations(List<SpectrumAnalyzerInformation> spectrumAnalyzerInformations) {
        this.spectrumAnalyzerInformations = spectrumAnalyzerInformations;
    }
}
