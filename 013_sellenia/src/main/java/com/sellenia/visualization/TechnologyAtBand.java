/*
 * Pairs a radio technology with a frequency band as a value object whose equality covers both
 * parts, and offers three predefined pairs along with fixed lists of them. matches widens equality
 * so that a band that is not known acts as a wildcard for the same technology.
 */
package com.sellenia.visualization;

import com.sellenia.wifi.FrequencyBand;

import java.util.Arrays;
import java.util.Collection;

/**
 * Immutable higher level descriptor of radio technology on a frequency band.
 */
public class TechnologyAtBand {

    /**
     * BLE shares band TWO with WIFI_TWO but differs in technology, so the two are not equal.
     */
    public static final TechnologyAtBand WIFI_TWO = new TechnologyAtBand(RadioTechnology.IEEE802_11, FrequencyBand.TWO);
    public static final TechnologyAtBand WIFI_FIVE = new TechnologyAtBand(RadioTechnology.IEEE802_11, FrequencyBand.FIVE);
    public static final TechnologyAtBand BLE = new TechnologyAtBand(RadioTechnology.BLUETOOTH, FrequencyBand.TWO);

    /**
     * These are fixed-size lists from Arrays.asList: set changes them, while add and remove throw.
     */
    public static final Collection<TechnologyAtBand> KNOWN_VALUES = Arrays.asList(WIFI_TWO, WIFI_FIVE, BLE);
    public static final Collection<TechnologyAtBand> KNOWN_WIFI_VALUES = Arrays.asList(WIFI_TWO, WIFI_FIVE);
    public static final Collection<TechnologyAtBand> KNOWN_BLE_VALUES = Arrays.asList(BLE);

    private final RadioTechnology radioTechnology;
    private final FrequencyBand frequencyBand;


    public TechnologyAtBand(final RadioTechnology radioTechnology, final FrequencyBand frequencyBand) {
        this.radioTechnology = radioTechnology;
        this.frequencyBand = frequencyBand;
    }

    public RadioTechnology getRadioTechnology() {
        return radioTechnology;
    }

    public FrequencyBand getFrequencyBand() {
        return frequencyBand;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null-safe hash over both fields, consistent with equals.
        result = prime * result + (frequencyBand == null ? 0 : frequencyBand.hashCode());
        result = prime * result + (radioTechnology == null ? 0 : radioTechnology.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TechnologyAtBand other = (TechnologyAtBand) obj;
        // Both fields are compared with !=, that is, by identity.
        if (frequencyBand != other.frequencyBand)
            return false;
        if (radioTechnology != other.radioTechnology)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "[" + radioTechnology + "@" + frequencyBand + "]";
    }

    /**
     * other must not be null. Beyond equality, the same technology matches when either band is not
     * known; for example, Wi-Fi with an unknown band matches WIFI_FIVE, while WIFI_TWO and
     * WIFI_FIVE do not match.
     */
    public boolean matches(final TechnologyAtBand other) {
        if (equals(other)) {
            return true;
        }
        return radioTechnology.equals(other.radioTechnology) &&
                (!frequencyBand.isKnown() || !other.frequencyBand.isKnown());
    }

    /**
     * Known only when both parts are present and each reports itself as known.
     */
    public boolean isKnown() {
        return radioTechnology != null && radioTechnology.isKnown() && frequencyBand != null && frequencyBand.isKnown();
    }

}
