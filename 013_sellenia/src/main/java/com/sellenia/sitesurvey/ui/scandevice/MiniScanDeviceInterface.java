/*
 * Declares the services and actions a mini scan device component can reach: scanning, recording,
 * spectrum analysis, settings, the parent window and per-device log export. MiniScanDeviceManager
 * offers public methods with these same signatures.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ClientGateway;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.device.DeviceConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfigurationManager;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;

import java.nio.file.Path;
import java.util.Optional;

public interface MiniScanDeviceInterface {

  RegulatoryDomainSelection getRegulatoryDomainSelection();
  GenericDeviceManager getSpectrumAnalyzerManager();
  SpectrumAnalyzerConfigurationManager getSpectrumAnalyzerConfigurationManager();
  TimeSource getTimeSource();
  SurveyRecorder getSurveyRecorder();
  ScanningService getScanningService();
  UserSettings getUserSettings();
  SystemFlags getSystemFlags();
  /**
   * Takes the device whose log is wanted and the target file, and reports the outcome as a
   * boolean.
   */
  boolean getScanDeviceLog(ScanDevice scanDeviceToDownload, Path exportFile);
  /**
   * Empty when no client gateway can be matched to the device.
   */
  Optional<ClientGateway> getClientGatewayForScanDevice(ScanDevice scanDevice);
  DeviceConfiguration getDeviceConfiguration();
  WindowContext getParentFrame();
  void stopSurveyRecording();
}
