/*
 * A GpsDevice that accepts receivers but never delivers data and reports NOT_INSTALLED on start,
 * so a system using it runs with isInstalled false.
 */
package com.sellenia.sitesurvey.gps;

import com.sellenia.client.gps.GpsDevice;
import com.sellenia.client.gps.GpsReceiver;
import com.sellenia.client.gps.GpsStatus;

public class NullGpsDevice implements GpsDevice {

    @Override
    public void addReceiver(GpsReceiver gpsReceiver) {
        // do nothing
    }

    @Override
    public GpsStatus start(String userIdentifier, String license) {
        return GpsStatus.NOT_INSTALLED;
    }

    @Override
    public void stop() {
        // Do nothing
    }

    @Override
    public void shutdown() {
        // Do nothing
    }

}
