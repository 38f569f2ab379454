/*
 * Lists every quantity a visualization pipeline can produce, each tagged with two flags: whether
 * it is an intermediate input used to build other quantities, and whether one type holds several
 * quantities. Every constant before the VO_ group passes true as its first flag. So
 * isVisualization is true only for the VO_ leaf constants. The static predicates compare by
 * identity against fixed constant pairs. The two factory methods map a RadioTechnology to the
 * measured or predicted RSSI constant, checking WLAN before Bluetooth and throwing for any other
 * technology.
 */
package com.sellenia.visualization.annotations;

import com.sellenia.visualization.RadioTechnology;

public enum QuantityType {

    // Radio signal strength
    MEASURED_WLAN_RADIO_RSSI(true, true),
    MEASURED_BLUETOOTH_RADIO_RSSI(true, true),
    PRIMARY_MEASURED_WLAN_RADIO_RSSI(true, true),
    SECONDARY_MEASURED_WLAN_RADIO_RSSI(true, true),
    PREDICTED_WLAN_RADIO_RSSI(true, true),
    PREDICTED_BLUETOOTH_RADIO_RSSI(true, true),
    // Noise
    MEASURED_NOISE(true, true),
    // Spectrum
    MEASURED_SPECTRUM_UTILIZATION(true, true),
    MEASURED_SPECTRUM_CHANNEL_POWER(true, true),
    // Measured connectivity
    MEASURED_ASSOCIATION(true, false),
    MEASURED_ASSOCIATION_DATA_RATE_AVAILABLE(true, false),
    // Throughput test
    MEASURED_THROUGHPUT_PACKET_LOSS(true, false),
    MEASURED_THROUGHPUT_JITTER_MILLIS(true, false),
    MEASURED_THROUGHPUT_MAX_BITS_PER_SECOND(true, false),
    MEASURED_THROUGHPUT_MEASUREMENTS(true, false),
    MEASURED_THROUGHPUT_PACKET_LOSS_AVAILABLE(true, false),
    MEASURED_THROUGHPUT_AVAILABLE(true, false),
    // Ping quantities
    MEASURED_PING_PACKET_LOSS(true, false),
    MEASURED_PING_ROUND_TRIP_TIME(true, false),
    // Predicted connectivity
    PREDICTED_DEVICE_ASSOCIATION_MODEL(true, false),
    // Predicted interference
    PREDICTED_MUTUAL_RADIO_RSSI_MODEL(true, false),
    PREDICTED_CONTENTION_DOMAIN_MODEL(true, false),
    // Capacity
    PREDICTED_CAPACITY_DATA_MODEL(true, false),
    // Interferer
    MEASURED_INTERFERER(true, true),
    // Measured spatial index
    MEASURED_WLAN_RADIO_RSSI_SPATIAL_INDEX(true, false),
    /*
     * Leaf nodes
     */
    VO_SIGNAL_STRENGTH(false, false),
    /**
     * Every VO_ constant passes false for both flags, so these are the only types for which
     * isVisualization returns true and typeContainsMultipleQuanties returns false.
     */
    VO_SECONDARY_SIGNAL_STRENGTH(false, false),
    VO_TERTIARY_SIGNAL_STRENGTH(false, false),
    VO_NUMBER_OF_RADIOS(false, false),
    VO_NOISE(false, false),
    VO_SIGNAL_TO_NOISE_RATIO(false, false),
    VO_ASSOCIATED_ACCESS_POINT(false, false),
    VO_CHANNEL_OVERLAP(false, false),
    VO_CHANNEL_COLORING(false, false),
    VO_PACKET_LOSS(false, false),
    VO_ROUND_TRIP_TIME(false, false),
    VO_DATA_RATE(false, false),
    VO_THROUGHPUT(false, false),
    VO_JITTER(false, false),
    VO_MAXIMUM_CHANNEL_BANDWIDTH(false, false),
    VO_SPECTRUM_CHANNEL_POWER(false, false),
    VO_SPECTRUM_UTILIZATION(false, false),
    VO_NETWORK_HEALTH(false, false),
    VO_NETWORK_ISSUES(false, false),
    VO_BLUETOOTH_COVERAGE(false, false),
    VO_BLUETOOTH_SIGNAL_STRENGTH(false, false),
    VO_CAPACITY_AIRTIME(false, false),
    VO_CAPACITY_DISTRIBUTION(false, false),
    VO_CAPACITY_HEALTH(false, false),
    VO_DIFFERENCE_SIGNAL_STRENGTH(false, false),
    VO_INTERFERER(false, false),
    VO_LOCATION_RF_QUALITY(false, false),
    ;

    private final boolean isIntermediateQuantityType;

    private final boolean typeHasMultipleQuantities;

    /**
     * The first argument becomes isIntermediateQuantityType and the second becomes
     * typeHasMultipleQuantities; swapping them would change which types count as visualizations.
     */
    QuantityType(final boolean isIntermediateQuantityType, final boolean typeHasMultipleQuantities) {
        this.isIntermediateQuantityType = isIntermediateQuantityType;
        this.typeHasMultipleQuantities = typeHasMultipleQuantities;
    }

    /**
     * Intermediate quantity type is a quantity that is used only to create other quantity
     */
    public boolean isIntermediateQuantityType() {
        return isIntermediateQuantityType;
    }

    /**
     * Matches only the plain measured and predicted WLAN constants; PRIMARY_ and
     * SECONDARY_MEASURED_WLAN_RADIO_RSSI return false here, and so does null.
     */
    public static boolean isWlanRadio(final QuantityType type) {
        return MEASURED_WLAN_RADIO_RSSI == type || PREDICTED_WLAN_RADIO_RSSI == type;
    }

    public static boolean isBluetoothRadio(final QuantityType type) {
        return MEASURED_BLUETOOTH_RADIO_RSSI == type || PREDICTED_BLUETOOTH_RADIO_RSSI == type;
    }

    public static boolean isSimulated(final QuantityType type) {
        return PREDICTED_WLAN_RADIO_RSSI == type || PREDICTED_BLUETOOTH_RADIO_RSSI == type;
    }

    /**
     * Only the two RSSI constants count here, so other MEASURED_ types such as MEASURED_NOISE or
     * MEASURED_ASSOCIATION return false.
     */
    public static boolean isMeasured(final QuantityType type) {
        return MEASURED_WLAN_RADIO_RSSI == type || MEASURED_BLUETOOTH_RADIO_RSSI == type;
    }

    public static boolean isNoise(final QuantityType type) {
        return MEASURED_NOISE == type;
    }

    /**
     * Dereferences type, so a null argument throws NullPointerException, unlike the identity-based
     * predicates above.
     */
    public static boolean isVisualization(final QuantityType type) {
        return !type.isIntermediateQuantityType;
    }

    public boolean typeContainsMultipleQuanties() {
        return typeHasMultipleQuantities;
    }

    /**
     * A technology that reports both WLAN and Bluetooth resolves to the WLAN constant because that
     * check runs first.
     */
    public static QuantityType getMeasuredRadioRssi(final RadioTechnology radioTechnology) {
        if (radioTechnology.isWlan()) {
            return MEASURED_WLAN_RADIO_RSSI;
        } else if (radioTechnology.isBluetooth()) {
            return MEASURED_BLUETOOTH_RADIO_RSSI;
        } else {
            throw new IllegalArgumentException("Unsupported radio type:" + radioTechnology);
        }
    }

    public static QuantityType getSimulatedRadioRssi(final RadioTechnology radioTechnology) {
        if (radioTechnology.isWlan()) {
            return PREDICTED_WLAN_RADIO_RSSI;
        } else if (radioTechnology.isBluetooth()) {
            return PREDICTED_BLUETOOTH_RADIO_RSSI;
        } else {
            throw new IllegalArgumentException("Unsupported radio type:" + radioTechnology);
        }
    }

}
