/*
 * Declares the read-only accessors of a scanning WLAN adapter: driver, raw and formatted device
 * names, MAC address, bands, normalization identification, unit class, optional scan device
 * information and two calibration integers, refining two methods inherited from
 * GenericScanningUnit.
 */
package com.sellenia.wifi;

import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanningUnit;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;

import java.util.Optional;
import java.util.Set;

/**
 * Description of the wlan adapter and driver that was used during a scan.
 */
public interface ScanningUnit extends GenericScanningUnit {

  Driver getDriver();

  String getDeviceName();

  @Override
  String getFormattedDeviceName();

  MACAddress getMacAddress();

  Set<WlanBand> getWlanBands();

  DeviceIdentification getNormalizationIdentification();

  ScanningUnitClass getScanningUnitClass();

  @Override
  Optional<ScanDeviceInformation> getScanDeviceInformation();

  int getCalibrationValue2gig();

  int getCalibrationValue5gig();


}
