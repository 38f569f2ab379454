package com.sellenia.rssinormalization.util;

import com.sellenia.rssinormalization.Device;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.RssiNormalization;
import com.sellenia.rssinormalization.RssiNormalizationData;
import com.sellenia.rssinormalization.RssiNormalizationException;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.service.ConversionService;

import java.io.InputStream;

/**
 * Answers device lookups through one ConversionService; unknown or null input yields null or NaN
 * instead of an exception.
 */
public class DeviceTypeSolver {

  ConversionService mConvServ;

  /**
   * Create a device type solver with the embedded normalization.xml.
   * @throws RssiNormalizationException 
   */
  public DeviceTypeSolver() throws RssiNormalizationException {
    mConvServ = ConversionService.create();
  }

  /**
   * Create a device type solver with a custom normalization.xml.
   * @param pNormalizationXml InputStream for reading the custom normalization.xml.
   * @throws RssiNormalizationException 
   */
  public DeviceTypeSolver(InputStream pNormalizationXml) throws RssiNormalizationException {
    mConvServ = ConversionService.create(pNormalizationXml);
  }

  public DeviceTypeSolver(ConversionService conversionService) {
    mConvServ = conversionService;
  }

  /** @return The version number of the normalization file that is being used in format
   *  major.minor*/
  public String getNormalizationVersion() {
    RssiNormalizationData rnd = mConvServ.getRssiNormalizationData();
    // Major 2 and minor 5 give "2.5".
    return rnd.getVersionMajor() + "." + rnd.getVersionMinor();
  }
  
  /** Solve the rssi normalization device type for the given device identification
   *  @param pDeviceId The identification of the device
   *  @return The device type, or null if no matching device is found.
   */
  public Integer getDeviceType(DeviceIdentification pDeviceId) {
    // A null identification returns null without consulting the data.
    if (pDeviceId == null)
      return null;
    Device dev = mConvServ.getRssiNormalizationData().getDevice(pDeviceId);
    if (dev == null)
      return null;
    return dev.getDeviceType();
  }

  /**
   * Get the device identification corresponding to the given device type.
   * @param deviceType The device type given as input.
   * @return The device identification corresponding to the device type, or null if none is found.
   */
  public DeviceIdentification getDeviceIdentification(int deviceType) {
    // Takes a primitive int, so no null guard is needed; an unmatched type gives null.
    Device dev = mConvServ.getRssiNormalizationData().getDeviceByType(deviceType);
    if (dev == null) {
      return null;
    }
    return dev.getDeviceId();
  }

  /**
   * Get the normalization function related to the given device identification.
   * @return ConversionFunction that can be used to convert the reported RSSI to a normalized
   * RSSI for the given device.
   */
  public ConversionFunction getConversionFunction(DeviceIdentification pDeviceId) {
    // Unlike getDeviceType, a null identification is not caught here and goes straight to the
    // service.
    return mConvServ.findFunction(pDeviceId);
  }

  /**
   * Get the device sensitivity for the given device identification.
   * @param pDeviceId Instance of the class DeviceIdentification.
   * @return The device sensitivity, or Double.NaN if unavailable or unknown device.
   */
  public double getDeviceSensitivity(DeviceIdentification pDeviceId) {
    // Each missing step maps to NaN: null identification, unknown device, unknown normalization
    // id, or a normalization without sensitivity. NaN never equals anything, including itself, so
    // callers must test it with Double.isNaN.
    if (pDeviceId == null)
      return Double.NaN;
    Device dev = mConvServ.getRssiNormalizationData().getDevice(pDeviceId);
    if (dev == null)
      return Double.NaN;
    // The device only holds the normalization id; the sensitivity sits on the normalization entry
    // it refers to.
    RssiNormalization norm = mConvServ.getRssiNormalizationData().getRSSINormalization(dev.getRssiNormalizationId());
    if (norm == null)
      return Double.NaN;
    Integer sens = norm.getSensitivity();
    // An integer sensitivity of -90 is returned as -90.0.
    return sens != null ? sens.doubleValue() : Double.NaN;
  }
}
