/*
 * Lists the device profile technologies, each pairing a WlanBand with a description suffix and a
 * name. getDeviceProfileTechnologyFor maps a WLAN band and a set of frequency bands to one of
 * them, and forEachTechnology expands a technology into the frequency band and WLAN band pairs it
 * covers.
 */
package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.locale.Messages;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

public enum DeviceProfileTechnology {
    AX(WlanBand.AX, "(.11ax @ 2.4GHz & 5GHz)", "AX"),
    AC(WlanBand.AC, "(.11ac @ 5GHz & .11n @ 2.4GHz)", "AC"),
    /**
     * N_BOTH and N_24 share WlanBand.N, so only handleNBand tells them apart.
     */
    N_BOTH(WlanBand.N, "(2.4GHz + 5GHz)", "N_BOTH"),
    /**
     * Messages.getString runs once, when the enum is initialized, so this description keeps the
     * text resolved at that moment.
     */
    N_24(WlanBand.N, "(" + Messages.getString("DeviceProfileTechnology.TwoPointFourOnly") + ")", "N_24"),
    A(WlanBand.A, "", "A"),
    G(WlanBand.G, "", "G"),
    B(WlanBand.B, "", "B"),
    UNKNOWN(WlanBand.UNKNOWN, "", "UNKNOWN");

    private final WlanBand wlanBand;
    private final String description;
    private final String technologyName;

    DeviceProfileTechnology(WlanBand band, String description, String technologyName) {
        this.wlanBand = band;
        this.description = description;
        this.technologyName = technologyName;
    }

    public WlanBand getWlanBand() {
        return wlanBand;
    }

    public String getDescription() {
        return description;
    }

    public String getTechnologyName() {
        return technologyName;
    }

    /**
     * Returns a new fixed-size list on each call and leaves out UNKNOWN, so lookups never match it
     * and UNKNOWN is only the fallback.
     */
    public static List<DeviceProfileTechnology> knownValues() {
        return Arrays.asList(A, B, G, N_24, N_BOTH, AC, AX);
    }

    /**
     * @param band           - WlanBand
     * @param frequencyBands - Set<FrequencyBand>
     * @return DeviceProfileTechnology for a given WlanBand
     */
    public static DeviceProfileTechnology getDeviceProfileTechnologyFor(WlanBand band, Set<FrequencyBand> frequencyBands) {
        // A null band, a band matching no known value, or a frequency set with no known band that
        // the WLAN band supports all end in UNKNOWN.
        if (band != null) {
            for (DeviceProfileTechnology technology : knownValues()) {
                // The frequency check does not depend on the loop variable, so it gives the same
                // answer on every pass.
                if (isFrequencyBandAllowed(band, frequencyBands) && technology.getWlanBand().equals(band)) {
                    // Take N with {TWO, FIVE}, where N's frequency bands include one of them. The
                    // loop stops at N_24, the first known value on WlanBand.N, and handleNBand
                    // returns N_BOTH; with only {TWO} it returns N_24.
                    if (band.equals(WlanBand.N)) {
                        return handleNBand(band, frequencyBands);
                    }
                    return technology;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Checks whether any known frequency band of the set is supported by the technology.
     *
     * @param technology     - technology
     * @param frequencyBands - selected Frequency bands
     * @return true if at least one known frequency band is supported
     */
    private static boolean isFrequencyBandAllowed(WlanBand technology, Set<FrequencyBand> frequencyBands) {
        // An empty set gives false, and an unknown frequency band never counts even when the WLAN
        // band lists it.
        for (FrequencyBand allowedBand : frequencyBands) {
            if (allowedBand.isKnown() && technology.getFrequencyBands().contains(allowedBand)) {
                return true;
            }
        }
        return false;
    }

    // Either both frequency bands are allowed or only 2.4 GHz
    private static DeviceProfileTechnology handleNBand(WlanBand band, Set<FrequencyBand> frequencyBands) {
        // Any set without both, one holding only FIVE included, gives N_24.
        if (frequencyBands.contains(FrequencyBand.FIVE) && frequencyBands.contains(FrequencyBand.TWO)) {
            return N_BOTH;
        }
        return N_24;
    }

    @Override
    public String toString() {
        // For A, B, G and UNKNOWN the description is empty, so the text ends in a space.
        return wlanBand + " " + description;
    }

    public boolean is80211ax() {
        return AX.equals(this);
    }

    /**
     * Calls the consumer once per frequency band and WLAN band pair the technology covers, FIVE
     * pairs before TWO. AX makes eight calls, AC six, N_BOTH five, N_24 three, G two, A and B one
     * each, and UNKNOWN or null none.
     */
    public static void forEachTechnology(DeviceProfileTechnology technology, BiConsumer<FrequencyBand, WlanBand> consumer) {
        if (DeviceProfileTechnology.AX.equals(technology)) {
            consumer.accept(FrequencyBand.FIVE, WlanBand.AX);
            consumer.accept(FrequencyBand.FIVE, WlanBand.AC);
            consumer.accept(FrequencyBand.FIVE, WlanBand.N);
            consumer.accept(FrequencyBand.FIVE, WlanBand.A);
            consumer.accept(FrequencyBand.TWO, WlanBand.AX);
            consumer.accept(FrequencyBand.TWO, WlanBand.N);
            consumer.accept(FrequencyBand.TWO, WlanBand.G);
            consumer.accept(FrequencyBand.TWO, WlanBand.B);
        } else if (DeviceProfileTechnology.AC.equals(technology)) {
            consumer.accept(FrequencyBand.FIVE, WlanBand.AC);
            consumer.accept(FrequencyBand.FIVE, WlanBand.N);
            consumer.accept(FrequencyBand.FIVE, WlanBand.A);
            consumer.accept(FrequencyBand.TWO, WlanBand.N);
            consumer.accept(FrequencyBand.TWO, WlanBand.G);
            consumer.accept(FrequencyBand.TWO, WlanBand.B);
        } else if (DeviceProfileTechnology.N_BOTH.equals(technology)) {
            consumer.accept(FrequencyBand.FIVE, WlanBand.N);
            consumer.accept(FrequencyBand.FIVE, WlanBand.A);
            consumer.accept(FrequencyBand.TWO, WlanBand.N);
            consumer.accept(FrequencyBand.TWO, WlanBand.G);
            consumer.accept(FrequencyBand.TWO, WlanBand.B);
        } else if (DeviceProfileTechnology.N_24.equals(technology)) {
            consumer.accept(FrequencyBand.TWO, WlanBand.N);
            consumer.accept(FrequencyBand.TWO, WlanBand.G);
            consumer.accept(FrequencyBand.TWO, WlanBand.B);
        } else if (DeviceProfileTechnology.A.equals(technology)) {
            consumer.accept(FrequencyBand.FIVE, WlanBand.A);
        } else if (DeviceProfileTechnology.G.equals(technology)) {
            consumer.accept(FrequencyBand.TWO, WlanBand.G);
            consumer.accept(FrequencyBand.TWO, WlanBand.B);
        } else if (DeviceProfileTechnology.B.equals(technology)) {
            consumer.accept(FrequencyBand.TWO, WlanBand.B);
        }
    }
}
