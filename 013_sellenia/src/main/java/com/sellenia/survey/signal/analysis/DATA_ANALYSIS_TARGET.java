package com.sellenia.survey.signal.analysis;

import com.sellenia.visualization.annotations.QuantityType;

/**
 * What the correlation analyzer reads for a side of the comparison: the measured signal strengths, the predicted
 * ones, or the raw prediction of the legacy implementation (no smoothing, no multi-radio height optimization).
 */
public enum DATA_ANALYSIS_TARGET {
    MEASURED_RSSI(QuantityType.MEASURED_WLAN_RADIO_RSSI, false),
    PREDICTED_RSSI(QuantityType.PREDICTED_WLAN_RADIO_RSSI, false),
    RAW_LEGACY_IMPLEMENTATION(QuantityType.PREDICTED_WLAN_RADIO_RSSI, true);

    private final QuantityType quantityType;
    private final boolean raw;

    DATA_ANALYSIS_TARGET(QuantityType quantityType, boolean raw) {
        this.quantityType = quantityType;
        this.raw = raw;
    }

    public QuantityType getQuantityType() {
        return quantityType;
    }

    public boolean isMeasured() {
        return quantityType == QuantityType.MEASURED_WLAN_RADIO_RSSI;
    }

    public boolean isPredicted() {
        return quantityType == QuantityType.PREDICTED_WLAN_RADIO_RSSI;
    }

    public boolean isRaw() {
        return raw;
    }

    public boolean disableAPMultiRadioHeightOptimization() {
        return raw;
    }
}
