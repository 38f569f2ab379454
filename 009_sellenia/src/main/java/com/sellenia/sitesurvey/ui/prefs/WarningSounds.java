/*
 * Keeps the chosen warning sound and maps sounds to audio file names. The stored choice is read
 * from user settings once, when the class loads, and cached. getPreferredSound returns that cached
 * value. updatePreferredSound replaces the cached value and writes it to settings only when the
 * stored value differs.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;

import java.util.HashMap;
import java.util.Map;
import com.sellenia.locale.Messages;

public class WarningSounds {
    private static final UserSettings USER_SETTINGS = new UserSettings(TransactionManager.getInstance());
    private static final Map<Sounds, String> warningSoundMap = initMap();
    /**
     * Must stay below USER_SETTINGS because static initializers run in textual order, and
     * initPreferredSound reads that field.
     */
    private static Sounds preferredSound = initPreferredSound();
    
    private static Map<Sounds, String> initMap(){
        Map<Sounds, String> localMap = new HashMap<>();
        localMap.put(Sounds.BEEP, "ESS_BEEP_WARNING_SOUND.wav");
        localMap.put(Sounds.REVOLUTION_WIFI, "REVOLUTION_WIFI.wav");
        return localMap;
    }
    
    public static Sounds initPreferredSound() {
        return USER_SETTINGS.getWarningSound();
    }
    
    /**
     * DISABLED has no map entry, so it gets null, as does a null argument.
     */
    public static String getSoundFileName(Sounds sound) {
        if(warningSoundMap.containsKey(sound))
            return warningSoundMap.get(sound);
        return null;
    }
    
    public static Sounds getPreferredSound() {
        return preferredSound;
    }
    
    public static boolean updatePreferredSound(Sounds sound) {
        preferredSound = sound;
        // For example, if BEEP is stored and REVOLUTION_WIFI is passed, the setting is written and
        // the method returns true; passing BEEP returns false. The cache is updated in both cases.
        if(!USER_SETTINGS.getWarningSound().equals(sound)){
            USER_SETTINGS.setWarningSound(sound);
            return true;
        }
        return false;
    }

    public enum Sounds {
        /**
         * Display names are looked up once, when the enum initializes, so they use the locale
         * active at that moment.
         */
        DISABLED(Messages.getString("WarningSounds.disabledSoundName")),
        BEEP(Messages.getString("WarningSounds.beepSoundName")),
        REVOLUTION_WIFI(Messages.getString("WarningSounds.revolutionWiFiSoundName"));

        private final String name;

        private Sounds(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Compares with the localized display name, ignoring case, not the constant name; null or
         * no match gives null.
         */
        public static Sounds fromName(String name) {
            if (name != null) {
                for (Sounds warningSound : values()) {
                    if (name.equalsIgnoreCase(warningSound.name)) {
                        return warningSound;
                    }
                }
            }
            return null;
        }
    }
}
