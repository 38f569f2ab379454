package com.sellenia.sitesurvey.model.survey.recording;

import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.wifi.ScanningUnit;

/**
 * The Wi-Fi track of one adapter, with the scanning configuration it ran with.
 */
public interface Track extends GenericTrack {

    @Override
    ScanningUnit getScanningUnit();

    ScanningConfiguration getScanningConfiguration();
}
