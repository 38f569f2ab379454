/*
 * The three noise sources a requirement can use. Each has a localized display name, which toString
 * also returns, and a fixed serializable name used for storage. fromSerializableName maps a stored
 * name back to a constant and falls back to a default when nothing matches.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.locale.Messages;

public enum NoiseType {
    MEASURED(Messages.getString("NoiseType.MeasuredName"), "measured"), //$NON-NLS-1$
    CO_CHANNEL_INTERFERENCE(Messages.getString("NoiseType.SimulatedName"), "simulated"), //$NON-NLS-1$
    AUTOMATIC(Messages.getString("NoiseType.AutomaticName"), "automatic");

    private final String displayName;
    /**
     * Fixed, non-localized name, so stored values stay readable whatever the UI language.
     */
    private final String serializableName;

    NoiseType(String displayName, String serializableName) {
        this.displayName = displayName;
        this.serializableName = serializableName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSerializableName() {
        return serializableName;
    }

    @Override
    public String toString() {
        return displayName;
    }

    public static NoiseType fromSerializableName(String name) {
        for (NoiseType each : values()) {
            if (each.getSerializableName().equals(name)) {
                return each;
            }
        }
        // Unknown names, including null, yield CO_CHANNEL_INTERFERENCE (stored as "simulated")
        // rather than an exception.
        return CO_CHANNEL_INTERFERENCE;
    }

}
