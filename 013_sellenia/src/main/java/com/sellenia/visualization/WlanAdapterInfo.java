/*
 * Describes what a WLAN adapter supports: its technologies, frequency bands, data-rate setup, and
 * sensitivity and SNR limits. UNDEFINED is provided as a fallback implementation. Callers can find
 * the highest technology an adapter supports on a band through the default method.
 * withConversionFunction yields adapter info tied to a given signal conversion.
 */
package com.sellenia.visualization;

import com.sellenia.rssinormalization.SignalConversionFunctions;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

public interface WlanAdapterInfo {
    /**
     * This fallback has no capabilities: numeric limits are NaN, data-rate objects are null, and
     * both sets are empty. Callers must therefore handle null and NaN, and any comparison against
     * NaN is false.
     */
    public static final WlanAdapterInfo UNDEFINED = new WlanAdapterInfo() {
        @Override
        public boolean isRaw() {
            return false;
        }

        @Override
        public String getName() {
            return "Undefined";
        }

        @Override
        public double getMinSensitivity(WlanBand technology, int channel, boolean useCompatibleTechnolgiesAlso) {
            return Double.NaN;
        }

        @Override
        public double getMinSNR(WlanBand technology, int channel, boolean useCompatibleTechnolgiesAlso) {
            return Double.NaN;
        }

        @Override
        public DataRateSetup getDataRateSetup(WlanBand selectedTechnology, int channel) {
            return null;
        }

        @Override
        public DataRateSettings getDataRateSettings() {
            return null;
        }

        @Override
        public Set<WlanBand> getAdapterTechnologies() {
            return Collections.emptySet();
        }

        @Override
        public Set<FrequencyBand> getAdapterBands() {
            return Collections.emptySet();
        }

        @Override
        public WlanAdapterInfo withConversionFunction(SignalConversionFunctions signalConversionFunctions) {
            // There is nothing here to convert, so it returns itself.
            return this;
        }
    };

    Set<WlanBand> getAdapterTechnologies();

    /**
     * Keeps the technologies whose bands include frequencyBand, sorts them by WlanBand's
     * comparator reversed, and takes the first, which is the greatest. If none match, as with
     * UNDEFINED's empty set, it returns WlanBand.UNKNOWN.
     */
    default WlanBand getHighestSupportedTechnology(FrequencyBand frequencyBand) {
        Set<WlanBand> supportedTechs = getAdapterTechnologies();
        Optional<WlanBand> highestTechSupported = supportedTechs.stream()
            .filter(tech -> tech.getFrequencyBands().contains(frequencyBand))
            .sorted(WlanBand.getComparator().reversed())
            .findFirst();

        return highestTechSupported.orElse(WlanBand.UNKNOWN);
    }

    DataRateSetup getDataRateSetup(WlanBand technology, int channel);

    boolean isRaw();

    DataRateSettings getDataRateSettings();

    String getName();

    double getMinSensitivity(WlanBand technology, int channel, boolean useCompatibleTechnolgiesAlso);

    double getMinSNR(WlanBand technology, int channel, boolean useCompatibleTechnolgiesAlso);

    Set<FrequencyBand> getAdapterBands();

    /**
     * Returns false unless an implementation overrides it.
     */
    default boolean isMobileDeviceOffset() {
        return false;
    }

    WlanAdapterInfo withConversionFunction(SignalConversionFunctions signalConversionFunctions);
}
