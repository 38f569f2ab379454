/*
 * Holds a fixed description of a scanning WLAN adapter: driver, device name, MAC address,
 * supported bands, normalization identification, unit class, optional scan device information and
 * two calibration integers. Static factories build test units with placeholder driver strings,
 * empty bands, UNKNOWN class and zero calibration, while the short constructor and
 * createWithoutbands fill the same defaults for real data. Equality and hashing ignore bands and
 * unit class, and getFormattedDeviceName derives a display label from the name, the scan device
 * information and the last two MAC octets.
 */
package com.sellenia.wifi;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class DefaultScanningUnit
    implements ScanningUnit {

  private final String deviceName;
  private final MACAddress macAddress;
  private final Driver driver;
  private final Set<WlanBand> wlanBands;
  private final DeviceIdentification deviceIdentification;
  private final ScanningUnitClass scanningUnitClass;
  private final int calibrationValue2gig;
  private final int calibrationValue5gig;
  private final Optional<ScanDeviceInformation> scanDeviceInformation;


  public static ScanningUnit createTestingScanningUnit() {
    return createTestingScanningUnit(1);
  }

  public static ScanningUnit createTestingScanningUnit(long macAccress) {
    // A null ScanDeviceInformation becomes an empty Optional in the next overload, so test units
    // built here carry no device information.
    return createTestingScanningUnit(macAccress, null);
  }

  public static ScanningUnit createTestingScanningUnit(long macAccress, ScanDeviceInformation scanDeviceInformation) {
    Driver driver = new Driver("_date_", "_files_", "_provider_", "_version_");
    return new DefaultScanningUnit(driver, "_device_name_", new MACAddress(macAccress), emptyBands(),
        new DeviceIdentification("testing vendor", "testing chipset", "testing revision"), ScanningUnitClass.UNKNOWN, Optional.ofNullable(scanDeviceInformation), 0, 0);
  }

  public static ScanningUnit createTestingScanningUnitWithClass(long macAccress, ScanningUnitClass cls) {
    Driver driver = new Driver("_date_", "_files_", "_provider_", "_version_");
    return new DefaultScanningUnit(driver, "_device_name_", new MACAddress(macAccress), emptyBands(),
        new DeviceIdentification("testing vendor", "testing chipset", "testing revision"), cls, Optional.empty(), 0, 0);
  }

  public static DefaultScanningUnit createWithoutbands(Driver driver, String deviceName, MACAddress macAddress, DeviceIdentification deviceIdentification) {
    return new DefaultScanningUnit(driver, deviceName, macAddress, emptyBands(), deviceIdentification, ScanningUnitClass.UNKNOWN, Optional.empty(), 0, 0);
  }

  public DefaultScanningUnit(Driver driver, String deviceName, MACAddress macAddress, Set<WlanBand> wlanBands, DeviceIdentification deviceIdentification) {
    this(driver, deviceName, macAddress, wlanBands, deviceIdentification, ScanningUnitClass.UNKNOWN, Optional.empty(), 0, 0);
  }

  public DefaultScanningUnit(Driver driver, String deviceName, MACAddress macAddress, Set<WlanBand> wlanBands, DeviceIdentification deviceIdentification, ScanningUnitClass scanningUnitClass, Optional<ScanDeviceInformation> scanDeviceInformation, int calibrationValue2gig, int calibrationValue5gig) {
    this.driver = driver;
    this.scanDeviceInformation = scanDeviceInformation;
    // Null names become the empty string, which lets equals and getFormattedDeviceName call String
    // methods on the name without null checks.
    this.deviceName = StringUtils.emptyIfNull(deviceName);
    this.macAddress = macAddress;
    // Copies the caller's set, so later changes to it do not alter this unit; a null set throws
    // NullPointerException here.
    this.wlanBands = new HashSet<>(wlanBands);
    this.deviceIdentification = deviceIdentification;
    this.scanningUnitClass = scanningUnitClass;
    this.calibrationValue2gig = calibrationValue2gig;
    this.calibrationValue5gig = calibrationValue5gig;
  }

  @Override
  public final boolean isKnown() {
    return true;
  }

  @Override
  public Driver getDriver() {
    return driver;
  }

  @Override
  public String getDeviceName() {
    return deviceName;
  }

  @Override
  public MACAddress getMacAddress() {
    return macAddress;
  }

  @Override
  public Set<WlanBand> getWlanBands() {
    // Read-only view over the private copy; attempts to modify it throw
    // UnsupportedOperationException.
    return Collections.unmodifiableSet(wlanBands);
  }

  @Override
  public DeviceIdentification getNormalizationIdentification() {
    return deviceIdentification;
  }

  protected static Set<WlanBand> emptyBands() {
    return Collections.emptySet();
  }

  @Override
  public ScanningUnitClass getScanningUnitClass() {
    return scanningUnitClass;
  }

  /**
   * Uses a subset of the fields that equals compares, so equal units always hash alike; bands and
   * unit class take part in neither.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + calibrationValue2gig;
    result = prime * result + calibrationValue5gig;
    result = prime * result + (deviceName == null ? 0 : deviceName.hashCode());
    result = prime * result + (macAddress == null ? 0 : macAddress.hashCode());
    result = prime * result + (scanDeviceInformation == null ? 0 : scanDeviceInformation.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    } else if (!obj.getClass().equals(getClass())) {
      return false;
    } else {
      DefaultScanningUnit that = (DefaultScanningUnit) obj;
      // The Optional wrappers are compared with Objects.equals, so two empty Optionals match and
      // two present ones match when their contents are equal.
      return that.macAddress.equals(macAddress)
          && that.deviceName.equals(deviceName)
          && that.driver.equals(driver)
          && that.deviceIdentification.equals(deviceIdentification)
          && that.calibrationValue2gig == calibrationValue2gig
          && that.calibrationValue5gig == calibrationValue5gig
          && Objects.equals(that.scanDeviceInformation, scanDeviceInformation);
    }
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("ScanningUnit"); //$NON-NLS-1$
    sb.append("<"); //$NON-NLS-1$
    StringUtils.join(new Object[] { driver, deviceName, macAddress, deviceIdentification }, ",", sb); //$NON-NLS-1$
    sb.append(", bands"); //$NON-NLS-1$
    // Band values are appended back to back with no separator, in HashSet iteration order, so
    // their order is not fixed.
    for (final WlanBand band : wlanBands) {
      sb.append(band);
    }
    sb.append(">"); //$NON-NLS-1$

    return sb.toString();
  }

  @Override
  public String getFormattedDeviceName() {

    // Sidekick devices get a fixed label chosen by the adapter index in the name, mapping the
    // zero-based #0 and #1 to the one-based Adapter #1 and #2; any other name falls through to the
    // general format below.
    if (scanDeviceInformation.isPresent() && scanDeviceInformation.get().isSidekickDevice()) {
      if (deviceName.contains("#0")) {
        return "Sellenia Sidekick: Wi-Fi Adapter #1";
      } else if (deviceName.contains("#1")) {
        return "Sellenia Sidekick: Wi-Fi Adapter #2";
      }
    }

    // General format: the name, with an 11-character prefix removed when it starts with Sellenia,
    // then the last two MAC octets in parentheses; for example a name Adapter X becomes Adapter X,
    // a space and the bracketed octets.
    StringBuilder result = new StringBuilder();
    if (deviceName.startsWith("Sellenia")) {
      // Drops the first 11 characters, so a name that starts with "Sellenia" but is shorter than 11
      // characters throws StringIndexOutOfBoundsException.
      result.append(deviceName.substring(11));
    } else {
      result.append(deviceName);
    }
    result.append(" (");
    result.append(macAddress.getLastTwoOctetsAsString());
    result.append(")");
    return result.toString();
  }

  @Override
  public int getCalibrationValue2gig() {
    return calibrationValue2gig;
  }

  @Override
  public int getCalibrationValue5gig() {
    return calibrationValue5gig;
  }

  @Override
  public Optional<ScanDeviceInformation> getScanDeviceInformation() {
    return scanDeviceInformation;
  }
}
