/*
 * Supplies the listener plumbing and the measurement queries shared by radio groups. Two separate
 * UpdateSupport channels are kept: one fires on general state updates, and the other fires only
 * when a radio is removed. Remove listeners get no argument, so they read the removed radio back
 * through getLastRemovedRadio, which radioRemoved sets just before firing. The measurement streams
 * are built from members() and keep only members of the matching measured type.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

import java.util.stream.Stream;

public abstract class AbstractRadioGroup implements RadioGroup {

    private final UpdateSupport updateSupport = new UpdateSupport();
    private final UpdateSupport removeSupport = new UpdateSupport();
    private Radio lastRemovedRadio;

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    protected void stateUpdated() {
        updateSupport.stateUpdated();
    }

    public void addRemoveListener(UpdateListener listener) {
        removeSupport.addUpdateListener(listener);
    }

    public Radio getLastRemovedRadio() {
        return lastRemovedRadio;
    }

    /** Tells the remove listeners that this radio has left the group. */
    protected void radioRemoved(Radio radio) {
        // Set before notifying so that listeners see this radio; each later removal overwrites it.
        lastRemovedRadio = radio;
        removeSupport.stateUpdated();
    }

    /**
     * The Wi-Fi measurements of the measured members; simulated and BLE radios add none.
     */
    public Stream<AccessPointMeasurement> accessPointMeasurements() {
        return members().filter(MeasuredWifiRadio.class::isInstance).map(MeasuredWifiRadio.class::cast)
                .flatMap(MeasuredWifiRadio::accessPointMeasurements);
    }

    public Stream<BleDeviceMeasurement> bleDeviceMeasurements() {
        // Same filtering as the Wi-Fi stream but keeps MeasuredBleRadio members, whose
        // accessPointMeasurements method yields BLE device measurements here.
        return members().filter(MeasuredBleRadio.class::isInstance).map(MeasuredBleRadio.class::cast)
                .flatMap(MeasuredBleRadio::accessPointMeasurements);
    }
}
