package com.sellenia.rssinormalization.service;

import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.NormalizationFileReader;
import com.sellenia.rssinormalization.RssiNormalizationData;
import com.sellenia.rssinormalization.RssiNormalizationException;
import com.sellenia.rssinormalization.SiteSpecificRssiNormalizationData;
import com.sellenia.rssinormalization.conversion.ConversionFunction;

import java.io.InputStream;

/**
 * A conversion service that solves the conversion function to use for a given device.
 * 
 */
public class ConversionService {

  private RssiNormalizationData normalizationData;

  /**
   * Create a conversion service with the embedded normalization.xml.
   * 
   * @throws RssiNormalizationException
   */
  public static ConversionService create() throws RssiNormalizationException {
    // The leading slash resolves the name from the classpath root rather than this class's
    // package. getResourceAsStream yields null when the resource is absent, and that null is
    // handed on to the reader.
    return create(ConversionService.class.getResourceAsStream("/normalization.xml"));
  }

  /**
   * Create a conversion service with a custom normalization.xml.
   * 
   * @param in InputStream for reading the custom normalization.xml.
   * @throws RssiNormalizationException
   */
  public static ConversionService create(InputStream in) throws RssiNormalizationException {
    NormalizationFileReader reader = new NormalizationFileReader();
    return new ConversionService(reader.read(in));
  }

  /**
   * Create a site-specific conversion service with two normalization.xml files.
   * 
   * @param defaultNormalizationIn InputStream to the default normalization.xml.
   * @param siteSpecificNormalizationIn InputStream to the site-specific normalization.xml.
   * @throws RssiNormalizationException
   */
  public static ConversionService create(
      InputStream defaultNormalizationIn,
      InputStream siteSpecificNormalizationIn) throws RssiNormalizationException {
    NormalizationFileReader reader = new NormalizationFileReader();
    // The site-specific file is read with the extra false argument, while the default file uses
    // the one-argument read.
    RssiNormalizationData primary =
        reader.read(siteSpecificNormalizationIn, false);
    RssiNormalizationData secondary = reader.read(defaultNormalizationIn);
    // The site-specific data is the first constructor argument and the default the second; keep
    // this order.
    SiteSpecificRssiNormalizationData siteSpecificNormalizationData =
        new SiteSpecificRssiNormalizationData(primary, secondary);
    return new ConversionService(siteSpecificNormalizationData);
  }

  /**
   * No null check is made here; a null argument only surfaces when findFunction is called.
   */
  public ConversionService(RssiNormalizationData normalizationData) {
    this.normalizationData = normalizationData;
  }

  /**
   * The identification is passed through unchecked, so a null one reaches the data's own lookup.
   */
  public ConversionFunction findFunction(DeviceIdentification pDevId) {
    return normalizationData.findFunction(pDevId);
  }

  public RssiNormalizationData getRssiNormalizationData() {
    return normalizationData;
  }
}
