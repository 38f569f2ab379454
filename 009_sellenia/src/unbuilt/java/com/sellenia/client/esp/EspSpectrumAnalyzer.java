/*
 * Wraps a spectrum analyzer's information and its scan device information together with an integer
 * id. The device information is required: passing null makes the constructor throw an Error.
 */
package com.sellenia.client.esp;

import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;

public class EspSpectrumAnalyzer implements SpectrumAnalyzer {
    protected final SpectrumAnalyzerInformation information;
    protected final SidekickDeviceInformation scanDeviceInformation;

    private final int id;

    public EspSpectrumAnalyzer(int id, SpectrumAnalyzerInformation information, SidekickDeviceInformation scanDeviceInformation) {
        this.information = information;
        // Only the device information is checked; the analyzer information may be null and is
        // returned as given.
        if (scanDeviceInformation == null) {
            throw new Error();
        }
        this.scanDeviceInformation = scanDeviceInformation;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override public SpectrumAnalyzerInformation getInformation() {
        return information;
    }

    @Override
    public SidekickDeviceInformation scanDeviceInformation() {
        return scanDeviceInformation;
    }
}
