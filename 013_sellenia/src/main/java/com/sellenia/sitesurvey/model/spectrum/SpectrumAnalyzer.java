package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;

import java.util.Optional;

public interface SpectrumAnalyzer {
    public SpectrumAnalyzerCapabilities getCapabilities();
    public SpectrumAnalyzerInformation getInformation();
    
    /**
     * In case this spectrum analyzer is backed up by the scan device, returns the {@link ScanDeviceInformation} of that scan
     * device. In other cases, {@link Optional#empty()} is returned.
     * 
     * @return optional {@link ScanDeviceInformation}
     */
    public Optional<ScanDeviceInformation> scanDeviceInformation();
    
    /**
     * Redeclared so implementations define value equality, as UnknownSpectrumAnalyzer does.
     */
    public boolean equals(Object obj);
    public int hashCode();
}
