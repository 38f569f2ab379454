/*
 * Stores the capabilities, information and optional scan device of a spectrum analyzer. It
 * implements the SpectrumAnalyzer getters and value equality on these three values. Subclasses
 * pass the values to the constructor and inherit the rest.
 */
package com.sellenia.spectrum.analyzer;

import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerCapabilities;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;

import java.util.Objects;
import java.util.Optional;

/**
 * Holds what every spectrum analyzer reports. Two analyzers are equal when their class,
 * capabilities, information and scan device agree.
 */
public abstract class AbstractSpectrumAnalyzer implements SpectrumAnalyzer {

    private final SpectrumAnalyzerCapabilities capabilities;
    private final SpectrumAnalyzerInformation information;
    /**
     * Compared as an Optional, so an empty value equals only another empty value.
     */
    private final Optional<ScanDeviceInformation> scanDeviceInformation;

    protected AbstractSpectrumAnalyzer(SpectrumAnalyzerCapabilities capabilities, SpectrumAnalyzerInformation information,
                                       Optional<ScanDeviceInformation> scanDeviceInformation) {
        this.capabilities = capabilities;
        this.information = information;
        this.scanDeviceInformation = scanDeviceInformation;
    }

    @Override
    public SpectrumAnalyzerCapabilities getCapabilities() {
        return capabilities;
    }

    @Override
    public SpectrumAnalyzerInformation getInformation() {
        return information;
    }

    @Override
    public Optional<ScanDeviceInformation> scanDeviceInformation() {
        return scanDeviceInformation;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // getClass rather than instanceof keeps analyzers of different subclasses unequal even
        // when the three values agree, and keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) return false;
        AbstractSpectrumAnalyzer other = (AbstractSpectrumAnalyzer) obj;
        // Subclass fields are not compared, so a subclass with state of its own must override
        // equals and hashCode to take it into account.
        return Objects.equals(capabilities, other.capabilities) && Objects.equals(information, other.information)
                && Objects.equals(scanDeviceInformation, other.scanDeviceInformation);
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so equal analyzers hash alike.
        return Objects.hash(capabilities, information, scanDeviceInformation);
    }
}
