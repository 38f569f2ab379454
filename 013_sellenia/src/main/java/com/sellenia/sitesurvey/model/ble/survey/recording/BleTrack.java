package com.sellenia.sitesurvey.model.ble.survey.recording;

import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.survey.recording.GenericTrack;

/**
 * The BLE track of one BLE adapter.
 */
public interface BleTrack extends GenericTrack {

    @Override
    BleAdapterInformation getScanningUnit();
}
