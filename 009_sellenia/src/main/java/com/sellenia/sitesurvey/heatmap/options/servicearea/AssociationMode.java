/*
 * Enumerates the association modes for service-area heatmaps, each holding its shown text, which
 * toString also returns; PREDICTED_RSSI_PLUS uses a fixed, unlocalized string.
 */
package com.sellenia.sitesurvey.heatmap.options.servicearea;

import com.sellenia.locale.Messages;

public enum AssociationMode {
    MEASURED(Messages.getString("AssociationMode.MeasuredName")),
    PREDICTED_RSSI_PLUS("rssiPlus"),
    STRONGEST_SIGNAL(Messages.getString("AssociationMode.StrongestSignalName"));

    private final String displayName;

    AssociationMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Compares against constant names, ignoring case, not display names: "strongest_signal" gives
     * STRONGEST_SIGNAL. Null or unmatched input returns defaultValue.
     */
    public static AssociationMode fromString(String associationMode, AssociationMode defaultValue) {
        if (associationMode != null) {
            for (AssociationMode mode : AssociationMode.values()) {
                if (associationMode.equalsIgnoreCase(mode.name())) {
                    return mode;
                }
            }
        }
        return defaultValue;
    }
}
