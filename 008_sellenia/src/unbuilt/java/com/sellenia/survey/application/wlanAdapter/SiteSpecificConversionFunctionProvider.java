/*
 * Supplies RSSI conversion functions built from normalization data. The base is generic data read
 * from a classpath resource and cached in a static field, which can be combined with site-specific
 * data loaded from a stream. The ConversionService is built lazily from whichever data applies and
 * is dropped whenever site data is set or reset, so the next access rebuilds it. Functions from
 * getFunction are wrappers that look up their real delegate on each call. They resolve it again
 * whenever the service's data object differs by reference, so a function handed out earlier
 * follows later loads.
 */
package com.sellenia.survey.application.wlanAdapter;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.NormalizationFileReader;
import com.sellenia.rssinormalization.RssiNormalizationData;
import com.sellenia.rssinormalization.RssiNormalizationException;
import com.sellenia.rssinormalization.SiteSpecificRssiNormalizationData;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.wifi.Card;

import java.io.IOException;
import java.io.InputStream;

public class SiteSpecificConversionFunctionProvider implements ConversionFunctionProvider {

    /**
     * Static, so once read it is shared by every instance and never reloaded.
     */
    private static RssiNormalizationData genericNormalizationData;

    private ConversionService conversionService;
    private RssiNormalizationData siteNormalizationData;

    /**
     * Going through getConversionSevice here also rebuilds the service if it was dropped, so the
     * returned object can change after a site load or reset.
     */
    private RssiNormalizationData currentNormalizationData() {
        return getConversionSevice().getRssiNormalizationData();
    }

    private ConversionService getConversionSevice() {
        if (conversionService == null) {
            conversionService = new ConversionService(createNormalizationData());
        }

        return conversionService;
    }

    private RssiNormalizationData readNormalizationData() throws IOException {
        // Looked up through WlanAdapterService's class, and the leading slash makes the path start
        // at the classpath root.
        InputStream in = WlanAdapterService.class.getResourceAsStream("/normalization.xml");

        try {
            return readNormalizationData(in);
        } finally {
            // Closed in finally, whether reading returns or throws.
            in.close();
        }
    }

    private RssiNormalizationData readNormalizationData(InputStream in) {
        NormalizationFileReader reader = new NormalizationFileReader();
        try {
            return reader.read(in);
        } catch (RssiNormalizationException e) {
            // Parse errors in the bundled file are rethrown as the unchecked ProgrammingError.
            throw new ProgrammingError(e);
        }
    }

    public void resetConversions() {
        setSiteNormalizationData(null);
    }

    public void loadSiteNormalizationData(InputStream in) {
        NormalizationFileReader reader = new NormalizationFileReader();
        RssiNormalizationData data;
        try {
            // If parsing throws, setSiteNormalizationData is never reached, so the previous site
            // data and service stay in place.
            data = reader.read(in, false);
        } catch (RssiNormalizationException e) {
            throw new ProgrammingError(e);
        }
        setSiteNormalizationData(data);
    }

    private void setSiteNormalizationData(RssiNormalizationData data) {
        this.siteNormalizationData = data;
        // Nulling the service forces the next getConversionSevice call to rebuild it from
        // createNormalizationData.
        this.conversionService = null;
    }

    private RssiNormalizationData createNormalizationData() {
        if (siteNormalizationData != null) {
            // The site data is passed first and the generic data second. Without site data the
            // generic data is used alone.
            return new SiteSpecificRssiNormalizationData(this.siteNormalizationData, getGenericNormalizationData());
        }

        return getGenericNormalizationData();
    }

    private RssiNormalizationData getGenericNormalizationData() {
        if (genericNormalizationData == null) {
            try {
                genericNormalizationData = readNormalizationData();
            } catch (IOException e) {
                // An IOException is replaced by a ProgrammingError that carries no cause.
                throw new ProgrammingError();
            }
        }

        return genericNormalizationData;
    }

    @Override
    public String getConversionServiceVersion() {
        RssiNormalizationData data = getConversionSevice().getRssiNormalizationData();
        int versionMajor = data.getVersionMajor();
        int versionMinor = data.getVersionMinor();
        // For example, major 2 and minor 5 give "2.5".
        return String.format("%d.%d", versionMajor, versionMinor);
    }

    @Override
    public ConversionFunction getFunction(final Card card) {
        return getFunction(card.getNormalizationIdentification());
    }

    @Override
    public ConversionFunction getFunction(final DeviceIdentification normalizationIdentification) {
        return new ConversionFunction() {

            private RssiNormalizationData cachedDelegateData;
            private ConversionFunction delegate;

            private ConversionFunction getDelegate() {
                RssiNormalizationData currentData = currentNormalizationData();
                // Compares by reference. cachedDelegateData starts null, so the first call with
                // non-null data does the lookup, and any new data object after a rebuild triggers
                // a fresh one.
                if (currentData != this.cachedDelegateData) {
                    this.cachedDelegateData = currentData;

                    ConversionFunction newDelegate = getConversionSevice().findFunction(normalizationIdentification);
                    if (newDelegate == null) {
                        // Falls back to IdentityConversionFunction.INSTANCE instead of keeping
                        // null, so convert and reverse always have a delegate to call.
                        newDelegate = IdentityConversionFunction.INSTANCE;
                    }
                    this.delegate = newDelegate;
                }

                return this.delegate;
            }

            @Override
            public Double convert(int signalStrength) {
                return getDelegate().convert(signalStrength);
            }

            @Override
            public Integer reverse(double convertedValue) {
                return getDelegate().reverse(convertedValue);
            }
        };
    }

}
