package com.sellenia.visualization;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The kinds of requirement criteria the visualization checks, each named by the type (function
 * name) of the requirement criteria of that kind, and the radio technologies it applies to.
 */
public enum CriterionType {
    SIGNAL_STRENGTH("signal_strength"),
    SECONDARY_SIGNAL_STRENGTH("secondary_signal_strength"),
    TERTIARY_SIGNAL_STRENGTH("tertiary_signal_strength"),
    /**
     * Also the Bluetooth coverage criterion (number of beacons heard).
     */
    NUMBER_OF_ACCESSPOINTS(EnumSet.of(RadioTechnology.IEEE802_11, RadioTechnology.BLUETOOTH),
            "number_of_access_points", "bluetooth_coverage"),
    INTERFERENCE("interference"),
    DATA_RATE("data_rate"),
    SIGNAL_TO_NOISE_RATIO("signal_to_noise_ratio"),
    PING_RTT("ping_rtt"),
    PING_RELATIVE_PACKET_LOSS("relative_ping_packet_loss"),
    PING_ABSOLUTE_PACKET_LOSS("absolute_ping_packet_loss"),
    CHANNEL_OVERLAP("channel_overlap");

    private final Set<RadioTechnology> technologies;
    private final List<String> types;

    CriterionType(String... types) {
        this(EnumSet.of(RadioTechnology.IEEE802_11), types);
    }

    CriterionType(Set<RadioTechnology> technologies, String... types) {
        this.technologies = Collections.unmodifiableSet(technologies);
        this.types = Arrays.asList(types);
    }

    public boolean applies(RadioTechnology technology) {
        return technologies.contains(technology);
    }

    /**
     * @param type the type of a requirement criterion (e.g. "signal_strength")
     * @return the criterion type of that name
     * @throws IllegalArgumentException for a type no criterion type has
     */
    public static CriterionType getCriterionFor(String type) {
        for (CriterionType each : values()) {
            if (each.types.contains(type)) {
                return each;
            }
        }
        throw new IllegalArgumentException("Unknown criterion type: " + type);
    }
}
