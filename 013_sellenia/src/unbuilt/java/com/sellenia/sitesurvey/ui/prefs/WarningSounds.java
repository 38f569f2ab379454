/*
 * Maps each warning sound to its audio file name and keeps the preferred sound both in a static
 * field and in user settings.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;

import java.util.HashMap;
import java.util.Map;

public class WarningSounds {

    /**
     * Must stay declared above preferredSound: static fields initialize in textual order, and
     * initPreferredSound reads USER_SETTINGS.
     */
    private static final UserSettings USER_SETTINGS = new UserSettings(TransactionManager.getInstance());

    private static final Map<Sounds, String> warningSoundMap = initMap();
    private static Sounds preferredSound = initPreferredSound();

    private static Map<Sounds, String> initMap() {
        Map<Sounds, String> map = new HashMap<>();
        map.put(Sounds.BEEP, "ESS_BEEP_WARNING_SOUND.wav");
        map.put(Sounds.REVOLUTION_WIFI, "REVOLUTION_WIFI.wav");
        return map;
    }

    public static Sounds initPreferredSound() {
        return USER_SETTINGS.getWarningSound();
    }

    /**
     * Returns null for any key without an entry, including a null key.
     */
    public static String getSoundFileName(Sounds key) {
        if (warningSoundMap.containsKey(key)) {
            return warningSoundMap.get(key);
        }
        return null;
    }

    public static Sounds getPreferredSound() {
        return preferredSound;
    }

    /**
     * Updates the cached value first, then persists it.
     */
    public static void updatePreferredSound(Sounds sound) {
        preferredSound = sound;
        USER_SETTINGS.setWarningSound(sound);
    }
}
