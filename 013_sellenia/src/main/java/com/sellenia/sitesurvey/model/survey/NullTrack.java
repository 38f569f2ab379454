package com.sellenia.sitesurvey.model.survey;

import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.wifi.UnknownScanningUnit;

/**
 * Shared empty Wi-Fi track (unknown adapter, no scanning configuration, neither testing nor calibration data); the
 * private constructor makes getInstance the only way to obtain it.
 */
public class NullTrack extends DefaultTrack {

    private static final Track INSTANCE = new NullTrack();

    private NullTrack() {
        super(UnknownScanningUnit.getInstance(), NullScanningConfiguration.getInstance(), false, false);
    }

    public static Track getInstance() {
        return INSTANCE;
    }
}
