/*
 * GPS device with no behaviour: it ignores its receiver and start reports NOT_INSTALLED, which
 * makes GpsReceiverSystem report isInstalled as false.
 */
package com.sellenia.sitesurvey.gps;

import com.sellenia.client.gps.GpsDevice;
import com.sellenia.client.gps.GpsReceiver;
import com.sellenia.client.gps.GpsStatus;

public class NullGpsDevice implements GpsDevice {
    @Override
    public void addReceiver(GpsReceiver receiver) {
    }

    @Override
    public GpsStatus start(String email, String licenseKey) {
        return GpsStatus.NOT_INSTALLED;
    }

    @Override
    public void stop() {
    }

    @Override
    public void shutdown() {
    }
}
