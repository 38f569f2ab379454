/*
 * Builds a DeviceConfigurationPresenter from the parent window, the scanning system's scanner
 * service and scanner configuration controller, and the regulatory, active-survey, generic-device
 * and spectrum-analyzer managers.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.accesspoint.ActiveSurveyController;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfigurationManager;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;

public class DeviceConfiguration {

    private final DeviceConfigurationPresenter deviceConfigurationPresenter;

    public DeviceConfiguration(WindowContext parent,
                               ScanningSystem scanningSystem,
                               RegulatoryDomainSelection regulatoryDomainSelection,
                               ActiveSurveyController activeSurveyManager,
                               GenericDeviceManager genericDeviceManager,
                               SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager) {
        // The presenter gets its scanner pieces from scanningSystem, so both of them come from the
        // same scanning system.
        deviceConfigurationPresenter = new DeviceConfigurationPresenter(parent,
                scanningSystem.getScannerService(),
                activeSurveyManager,
                genericDeviceManager,
                spectrumAnalyzerConfigurationManager,
                scanningSystem.getScannerConfigurationController(),
                regulatoryDomainSelection);
    }

    /**
     * The constructor only wires the presenter. This method forwards to the presenter's start(),
     * so callers construct the object first and then call this.
     */
    public void start() {
        deviceConfigurationPresenter.start();
    }

}
