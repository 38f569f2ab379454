/*
 * Shared placeholder analyzer reporting no supported frequency groups, no sweep resolutions, no
 * adjustable dwell time, information fields of "unknown" and no backing scan device.
 */
package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;

import java.util.Collections;
import java.util.Optional;
import java.util.OptionalInt;

public class UnknownSpectrumAnalyzer implements SpectrumAnalyzer {

    /**
     * Created eagerly when the class loads.
     */
    private static final UnknownSpectrumAnalyzer INSTANCE = new UnknownSpectrumAnalyzer();

    private final SpectrumAnalyzerCapabilities caps;
    private final SpectrumAnalyzerInformation info;

    public static UnknownSpectrumAnalyzer getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private UnknownSpectrumAnalyzer() {
        caps = new SpectrumAnalyzerCapabilities(Collections.EMPTY_SET, OptionalInt.empty(), OptionalInt.empty(), false);
        info = new SpectrumAnalyzerInformation("unknown", "unknown", "unknown", null, Optional.empty());
    }

    @Override
    public SpectrumAnalyzerCapabilities getCapabilities() {
        return caps;
    }

    @Override
    public SpectrumAnalyzerInformation getInformation() {
        return info;
    }

    @Override
    public int hashCode() {
        // Matches equals, which treats every instance of this exact class as equal.
        return 57349857; // all instances are equal, so a constant hash
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // A subclass instance is not equal, as its class differs.
        if (getClass() != obj.getClass())
            return false;
        return true;
    }

    @Override
    public Optional<ScanDeviceInformation> scanDeviceInformation() {
        return Optional.empty();
    }
}
