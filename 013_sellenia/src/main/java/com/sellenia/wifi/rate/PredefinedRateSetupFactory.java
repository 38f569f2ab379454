/*
 * Builds settings for the non-HT rates. A singleton holds two presets, keyed by frequency band
 * name and created in its constructor: for 2.4 GHz both the b and the a/g rates are mandatory, and
 * for 5 GHz only the a/g rates are. The static create method builds custom settings by sorting
 * each rate of the chosen groups into disabled, supported or mandatory against two thresholds.
 * buildConfigurableRatesList returns the ordered rates a band offers.
 */
package com.sellenia.wifi.rate;

import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R1;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R11;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R12;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R18;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R2;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R24;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R36;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R48;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R54;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R5_5;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R6;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R9;
import static com.sellenia.wifi.rate.IEEE80211RateState.DISABLED;
import static com.sellenia.wifi.rate.IEEE80211RateState.MANDATORY;
import static com.sellenia.wifi.rate.IEEE80211RateState.SUPPORTED;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PredefinedRateSetupFactory {

    private static final List<IEEE80211NonHTRate> bRatesList = Arrays.asList(new IEEE80211NonHTRate[] { R1, R2, R5_5, R11 });
    private static final List<IEEE80211NonHTRate> agRatesList = Arrays.asList(new IEEE80211NonHTRate[] { R6, R9, R12, R18, R24, R36, R48, R54 });

    /**
     * Static initializers run in textual order, so this must stay below the two rate lists;
     * declared above them, the constructor would iterate null lists.
     */
    private static final PredefinedRateSetupFactory instance = new PredefinedRateSetupFactory();

    public static PredefinedRateSetupFactory getInstance() {
        return instance;
    }

    /**
     * Filled only by the constructor; getPredefined returns null for any name other than the two
     * band names stored here.
     */
    private final Map<String,IEEE80211RateSettings> predefinedSettingsMap = new HashMap<>();
    
    private PredefinedRateSetupFactory() {
        buildLegacySetups();
    }
    
    public IEEE80211RateSettings getPredefined(String name) {
        return predefinedSettingsMap.get(name);
    }
    
    private void buildLegacySetups() {
        IEEE80211RateSettings settingsTwoPointFourGHz = new IEEE80211RateSettings();
        bRatesList.forEach(rate -> settingsTwoPointFourGHz.setRateState(rate, MANDATORY));
        agRatesList.forEach(rate -> settingsTwoPointFourGHz.setRateState(rate, MANDATORY));
        // Keyed by the band's getName() string, so getPredefined must be called with that exact
        // name.
        predefinedSettingsMap.put(FrequencyBand.TWO.getName(), settingsTwoPointFourGHz);
        
        IEEE80211RateSettings settingsFiveGHz = new IEEE80211RateSettings();
        agRatesList.forEach(rate -> settingsFiveGHz.setRateState(rate, MANDATORY));
        predefinedSettingsMap.put(FrequencyBand.FIVE.getName(), settingsFiveGHz);
    }

    public static IEEE80211RateSettings create(boolean bRates,
                                               boolean agRates,
                                               IEEE80211NonHTRate lowestSupported,
                                               IEEE80211NonHTRate lowestMandatory) {

        // Precondition: the mandatory threshold may equal the supported one but must not be lower,
        // otherwise a mandatory rate would be disabled.
        if (lowestMandatory.isLowerThan(lowestSupported)) {
            throw new IllegalArgumentException("Lowest mandatory rate must be supported");
        }

        IEEE80211RateSettings settings = new IEEE80211RateSettings();
        // Rates in a group whose flag is false are not passed to setRateState and keep whatever
        // state a new IEEE80211RateSettings holds.
        if (bRates) {
            bRatesList.forEach(rate -> settings.setRateState(rate, getRateState(rate, lowestSupported, lowestMandatory)));
        }
        if (agRates) {
            agRatesList.forEach(rate -> settings.setRateState(rate, getRateState(rate, lowestSupported, lowestMandatory)));
        }

        return settings;
    }

    /**
     * Rates below lowestSupported are DISABLED; rates from lowestSupported up to but not including
     * lowestMandatory are SUPPORTED; the rest are MANDATORY.
     */
    private static IEEE80211RateState getRateState(IEEE80211NonHTRate rate, IEEE80211NonHTRate lowestSupported, IEEE80211NonHTRate lowestMandatory) {
        if (rate.isHigherOrEqualThan(lowestSupported)) {
            if (rate.isHigherOrEqualThan(lowestMandatory)) {
                return MANDATORY;
            } else {
                return SUPPORTED;
            }
        } else {
            return DISABLED;
        }
    }

    @SuppressWarnings("unused")
    private static IEEE80211RateState getRateStateSupported(IEEE80211NonHTRate rate, IEEE80211NonHTRate lowestSupported) {
        if (rate.isHigherOrEqualThan(lowestSupported)) {
            return SUPPORTED;
        } else {
            return DISABLED;
        }
    }

    /**
     * Returns a new list on each call; only the 2.4 GHz band adds the b rates, and every other
     * band, null included, gets just the a/g rates.
     */
    public List<IEEE80211NonHTRate> buildConfigurableRatesList(FrequencyBand frequencyBand) {
        List<IEEE80211NonHTRate> list = new ArrayList<>();
        if (FrequencyBand.TWO.equals(frequencyBand)) {
            list.addAll(bRatesList);
        }

        list.addAll(agRatesList);
        // Sorting by the rates' natural order puts the two groups into one ordered list instead of
        // leaving the b rates in front.
        Collections.sort(list);
        return list;
    }
}
