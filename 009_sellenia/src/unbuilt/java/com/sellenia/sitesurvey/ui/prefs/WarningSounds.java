package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;

import java.util.HashMap;
import java.util.Map;

public class WarningSounds {
    private static final UserSettings USER_SETTINGS = new UserSettings(TransactionManager.getInstance());
    private static final Map<WarningSounds$Sounds, String> warningSoundMap = initMap();
    /**
     * Static fields initialize in textual order, so this must stay below USER_SETTINGS, which it
     * reads.
     */
    private static WarningSounds$Sounds preferredSound = initPreferredSound();
    
    private static Map<WarningSounds$Sounds, String> initMap(){
        Map<WarningSounds$Sounds, String> localMap = new HashMap<>();
        localMap.put(WarningSounds$Sounds.BEEP, "ESS_BEEP_WARNING_SOUND.wav");
        localMap.put(WarningSounds$Sounds.REVOLUTION_WIFI, "REVOLUTION_WIFI.wav");
        return localMap;
    }
    
    public static WarningSounds$Sounds initPreferredSound() {
        return USER_SETTINGS.getWarningSound();
    }
    
    /**
     * DISABLED has no file entry, so it gets null, as does a null argument.
     */
    public static String getSoundFileName(WarningSounds$Sounds sound) {
        if(warningSoundMap.containsKey(sound))
            return warningSoundMap.get(sound);
        return null;
    }
    
    public static WarningSounds$Sounds getPreferredSound() {
        return preferredSound;
    }
    
    /**
     * The cached value always changes; settings are written only when the stored value differs,
     * and only then is true returned.
     */
    public static boolean updatePreferredSound(WarningSounds$Sounds sound) {
        preferredSound = sound;
        if(!USER_SETTINGS.getWarningSound().equals(sound)){
            USER_SETTINGS.setWarningSound(sound);
            return true;
        }
        return false;
    }
}
