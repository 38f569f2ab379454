/*
 * The default BLE track, kept by a scanning unit of type `BleAdapterInformation`, along with flags
 * marking testing or calibration data.
 */
package com.sellenia.sitesurvey.model.ble.survey.recording;

import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.UnknownBleAdapterInformation;
import com.sellenia.sitesurvey.model.survey.recording.DefaultGenericTrack;

public class DefaultBleTrack extends DefaultGenericTrack<BleAdapterInformation> implements BleTrack {

    /** A track of the unknown adapter that is neither testing nor calibration data. */
    protected DefaultBleTrack() {
        // The unknown adapter stands in for a missing scanning unit, and both flags are false.
        this(UnknownBleAdapterInformation.getInstance(), false, false);
    }

    public DefaultBleTrack(BleAdapterInformation scanningUnit, boolean isTestingData, boolean isCalibrationData) {
        super(scanningUnit, isTestingData, isCalibrationData);
    }
}
