/*
 * Spectrum analyzer bound to an ESP endpoint and a numeric id, carrying its own configuration
 * created at construction. Equality and hashing extend the superclass's with endpoint and id only,
 * so the configuration never affects them.
 */
package com.sellenia.client.esp;

import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerCapabilities;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.spectrum.analyzer.AbstractSpectrumAnalyzer;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.accesspoint.EspEndpoint;

import java.util.Optional;

public class EspSpectrumAnalyzer extends AbstractSpectrumAnalyzer {

    private final EspEndpoint endpoint;
    private final int id;
    private final SpectrumAnalyzerConfiguration configuration;

    public EspSpectrumAnalyzer(EspEndpoint endpoint, int id,
            SpectrumAnalyzerCapabilities capabilities,
            SpectrumAnalyzerInformation information,
            Optional<ScanDeviceInformation> associatedDesktopScannerInformation) {
        super(capabilities, information, associatedDesktopScannerInformation);

        this.endpoint = endpoint;
        this.id = id;
        // Each instance starts with a freshly constructed configuration, and the getter returns
        // this same object to every caller.
        this.configuration = new SpectrumAnalyzerConfiguration();
    }

    public EspEndpoint getEndpoint() {
        return endpoint;
    }

    public int getId() {
        return id;
    }

    public SpectrumAnalyzerConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null endpoint contributes 0, matching equals, which treats two null endpoints as
        // equal.
        result = prime * result + ((endpoint == null) ? 0 : endpoint.hashCode());
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass())
            return false;
        EspSpectrumAnalyzer other = (EspSpectrumAnalyzer) obj;
        if (endpoint == null) {
            if (other.endpoint != null)
                return false;
        } else if (!endpoint.equals(other.endpoint))
            return false;
        if (id != other.id)
            return false;
        return true;
    }
}
