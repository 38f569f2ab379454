/*
 * Provides one shared DefaultBleTrack subclass instance. Its private constructor leaves
 * getInstance as the only way to reach it.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.ble.survey.recording.DefaultBleTrack;

public class NullBleTrack extends DefaultBleTrack {

    private static final BleTrack INSTANCE = new NullBleTrack();

    private NullBleTrack() {
    }

    public static BleTrack getInstance() {
        return INSTANCE;
    }
}
