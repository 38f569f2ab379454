package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;

/**
 * Network name and BSSID of the access point in use. DefaultAssociation always reports isKnown as
 * true.
 */
public interface Association {

    String getEssid();

    MACAddress getBssid();

    boolean isKnown();

    String describe();

    /** The adapter that was associated. */
    ScanningUnit getScanningUnit();
}
