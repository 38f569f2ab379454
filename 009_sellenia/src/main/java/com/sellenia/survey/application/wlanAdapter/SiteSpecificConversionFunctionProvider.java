/*
 * Builds RSSI conversion functions from normalization data. Generic data is read once from the
 * classpath resource /normalization.xml into a static field shared by all instances, and site data
 * loaded from a stream can be combined with it. The ConversionService is built lazily from
 * whichever data is current and is dropped whenever site data is set or reset, so the next lookup
 * rebuilds it. getFunction returns a CachingConversionFunction that resolves its function once, at
 * creation, against the service current at that moment. Reader failures are rethrown as
 * ProgrammingError.
 */
package com.sellenia.survey.application.wlanAdapter;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.rssinormalization.Device;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.NormalizationFileReader;
import com.sellenia.rssinormalization.RssiNormalizationData;
import com.sellenia.rssinormalization.RssiNormalizationException;
import com.sellenia.rssinormalization.SiteSpecificRssiNormalizationData;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.wifi.ScanningUnit;

import java.io.IOException;
import java.io.InputStream;

public class SiteSpecificConversionFunctionProvider
    implements ConversionFunctionProvider {

  /**
   * Static, so the resource is parsed at most once per class loader; resetConversions does not
   * clear it.
   */
  private static RssiNormalizationData genericNormalizationData;
  /**
   * Null means the service must be rebuilt from the current data on next access.
   */
  private ConversionService conversionService;
  /**
   * Null when only the generic data applies.
   */
  private RssiNormalizationData siteNormalizationData;

  @SuppressWarnings("unused")
  private RssiNormalizationData currentNormalizationData() {
    return getConversionSevice().getRssiNormalizationData();
  }

  ConversionService getConversionSevice() {
    if (conversionService == null) {
      conversionService = new ConversionService(createNormalizationData());
    }
    return conversionService;
  }

  private RssiNormalizationData readNormalizationData() throws IOException {
    InputStream stream =
        WlanAdapterService.class.getResourceAsStream("/normalization.xml");
    try {
      return readNormalizationData(stream);
    } finally {
      // Closing in finally releases the stream whether parsing returns or throws.
      stream.close();
    }
  }

  private RssiNormalizationData readNormalizationData(InputStream stream) {
    NormalizationFileReader reader = new NormalizationFileReader();
    try {
      return reader.read(stream);
    } catch (RssiNormalizationException e) {
      throw new ProgrammingError(e);
    }
  }

  /**
   * After this, the next service built uses the generic data alone.
   */
  public void resetConversions() {
    setSiteNormalizationData(null);
  }

  public void loadSiteNormalizationData(InputStream stream) {
    NormalizationFileReader reader = new NormalizationFileReader();
    RssiNormalizationData globalData = null;
    try {
      globalData = reader.read(stream, false);
    } catch (RssiNormalizationException e) {
      throw new ProgrammingError(e);
    }
    setSiteNormalizationData(globalData);
  }

  private void setSiteNormalizationData(RssiNormalizationData globalData) {
    siteNormalizationData = globalData;
    // Clearing the service here is what makes new data take effect; without it the old service
    // would keep serving lookups from the previous data.
    conversionService = null;
  }

  private RssiNormalizationData createNormalizationData() {
    // With site data present, both sets are wrapped together; otherwise the shared generic data is
    // used directly.
    if (siteNormalizationData != null) {
      return new SiteSpecificRssiNormalizationData(siteNormalizationData,
          getGenericNormalizationData());
    } else {
      return getGenericNormalizationData();
    }
  }

  private RssiNormalizationData getGenericNormalizationData() {
    if (genericNormalizationData == null) {
      try {
        genericNormalizationData = readNormalizationData();
      } catch (IOException e) {
        throw new ProgrammingError(e);
      }
    }
    return genericNormalizationData;
  }

  @Override
  public String getConversionServiceVersion() {
    RssiNormalizationData data =
        getConversionSevice().getRssiNormalizationData();
    int major = data.getVersionMajor();
    int minor = data.getVersionMinor();
    // Reports the version of the data behind the current service, so site data can change it;
    // major 2 and minor 5 give "2.5".
    return String.format("%d.%d", major, minor);
  }

  @Override
  public ConversionFunction getFunction(ScanningUnit unit) {
    return getFunction(unit.getNormalizationIdentification());
  }

  @Override
  public ConversionFunction getFunction(
      DeviceIdentification normalizationIdentification) {
    // A new wrapper is built on each call, and its lookup happens in the constructor, so later
    // resets do not affect wrappers already handed out.
    return new CachingConversionFunction(normalizationIdentification);
  }

  @Override
  public Device getDevice(DeviceIdentification normalizationIdentification) {
    // Device lookup always uses the generic data, regardless of any site data loaded.
    return getGenericNormalizationData()
        .getDevice(normalizationIdentification);
  }

  /**
   * Looks up the conversion function once, on creation, and keeps it in a
   * member variable. Falls back to the identity function if none is found.
   */
  public final class CachingConversionFunction implements ConversionFunction {

    private final DeviceIdentification normalizationIdentification;
    /**
     * Fixed at construction; it never changes after a reset.
     */
    private final ConversionFunction delegate;

    CachingConversionFunction(DeviceIdentification normalizationIdentification) {
      this.normalizationIdentification = normalizationIdentification;
      this.delegate = createDelegate();
    }

    public ConversionFunction getDelegate() {
      return delegate;
    }

    private ConversionFunction createDelegate() {
      ConversionFunction result = getConversionSevice()
          .findFunction(normalizationIdentification);
      // A device with no known function falls back to the identity function, so convert and
      // reverse have a function to call for every identification.
      if (result == null) {
        result = IdentityConversionFunction.INSTANCE;
      }
      return result;
    }

    @Override
    public Double convert(double rssi) {
      return getDelegate().convert(rssi);
    }

    @Override
    public Double reverse(double rssi) {
      return getDelegate().reverse(rssi);
    }
  }

}
