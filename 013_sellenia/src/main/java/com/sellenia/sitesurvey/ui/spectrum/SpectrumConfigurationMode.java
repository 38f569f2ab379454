/*
 * Lists the three ways a spectrum analyzer's range can be configured. Each carries a localized
 * label, fetched once when the enum loads and shown by combo boxes through toString.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.sellenia.locale.Messages;

public enum SpectrumConfigurationMode {

    DISABLED(Messages.getString("SpectrumConfigurationMode.Disabled")),
    AUTOMATIC(Messages.getString("SpectrumConfigurationMode.Automatic")),
    MANUAL(Messages.getString("SpectrumConfigurationMode.Manual"));

    private final String displayName;

    SpectrumConfigurationMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Override toString, because ComboBox uses this.
     */
    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * Reverse lookup by exact, case-sensitive label. Returns null when no label matches.
     */
    public static SpectrumConfigurationMode forDisplayName(String displayName) {
        for (SpectrumConfigurationMode mode : SpectrumConfigurationMode.values()) {
            if (mode.getDisplayName().equals(displayName)) {
                return mode;
            }
        }
        return null;
    }
}
