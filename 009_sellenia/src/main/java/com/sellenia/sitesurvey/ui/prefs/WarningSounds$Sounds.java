package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.locale.Messages;

/**
 * Each constant carries localized display text, which toString returns so the combo box shows it.
 */
public enum WarningSounds$Sounds {
    DISABLED(Messages.getString("WarningSounds.disabledSoundName")),
    BEEP(Messages.getString("WarningSounds.beepSoundName")),
    REVOLUTION_WIFI(Messages.getString("WarningSounds.revolutionWiFiSoundName"));
    
    private final String name;
    
    private WarningSounds$Sounds(String name) {
        this.name = name;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Matches that localized text case-insensitively, not the constant name; null or no match
     * gives null.
     */
    public static WarningSounds$Sounds fromName(String name) {
        if (name != null) {
            for (WarningSounds$Sounds warningSound : values()) {
                if (name.equalsIgnoreCase(warningSound.name)) {
                    return warningSound;
                }
            }
        }
        return null;
    }
}
