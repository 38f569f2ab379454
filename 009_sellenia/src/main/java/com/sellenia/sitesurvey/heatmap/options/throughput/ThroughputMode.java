/*
 * Lists the throughput modes a user can pick, each pairing a localized label from Messages with
 * the matching visualization option value. Whether a mode is the automatic one is worked out once
 * in the constructor from that option value, and getByVisuOptionValue maps an option value back to
 * its mode.
 */
package com.sellenia.sitesurvey.heatmap.options.throughput;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.options.ThroughputModeEnumType;
import com.sellenia.visualization.options.ThroughputModeEnumType.ThroughputModeEnumTypeValue;

public enum ThroughputMode {

    AUTOMATIC(
            Messages.getString("ThroughputMode.Automatic"),
            ThroughputModeEnumType.AUTO
    ),

    MEASURED(
            Messages.getString("ThroughputMode.Measured"),
            ThroughputModeEnumType.MEASURED
    ),

    SIMULATED(
            Messages.getString("ThroughputMode.Simulated"),
            ThroughputModeEnumType.SIMULATED
    );

    private final String description;
    private final ThroughputModeEnumType.ThroughputModeEnumTypeValue visuOptionValue;
    private final boolean isAutomaticThroughputMode;

    ThroughputMode(String description, ThroughputModeEnumType.ThroughputModeEnumTypeValue visuOptionValue) {
        this.description = description;
        this.visuOptionValue = visuOptionValue;
        // This is true only for AUTOMATIC, the one constant built with
        // ThroughputModeEnumType.AUTO, and the test compares by reference.
        this.isAutomaticThroughputMode = visuOptionValue == ThroughputModeEnumType.AUTO;
    }

    public String describe() {
        return description;
    }

    public ThroughputModeEnumType.ThroughputModeEnumTypeValue getVisuOptionValue() {
        return visuOptionValue;
    }

    public boolean isAutomaticThroughputMode() {
        return isAutomaticThroughputMode;
    }

    /**
     * Checks each constant in declaration order by identity of its option value and returns null
     * when none matches.
     */
    public static ThroughputMode getByVisuOptionValue(ThroughputModeEnumType.ThroughputModeEnumTypeValue value) {
        for (ThroughputMode throughputMode : values()) {
            if (throughputMode.visuOptionValue == value) {
                return throughputMode;
            }
        }
        return null;
    }
}
