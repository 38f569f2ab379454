/*
 * Callback for the Wi-Fi scan data of a Sidekick endpoint, with one method for each kind of scan
 * packet, each receiving the parsed object. Session, sweep and channel each have a start and an
 * end method, and receivedMeasurement takes the measurement packets themselves.
 */
package com.sellenia.accesspoint;

import com.sellenia.esp2.packet.data.DataWifiScanChEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanChStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanMeasurementObject;
import com.sellenia.esp2.packet.data.DataWifiScanSessionEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanSessionStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanSweepEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanSweepStartObject;

/**
 * Receives the Wi-Fi scan data packets of a Sidekick endpoint.
 */
public interface EspWifiScanHandler {

    void receivedSessionStart(DataWifiScanSessionStartObject object);

    void receivedSweepStart(DataWifiScanSweepStartObject object);

    void receivedChStart(DataWifiScanChStartObject object);

    void receivedMeasurement(DataWifiScanMeasurementObject object);

    void receivedChEnd(DataWifiScanChEndObject object);

    void receivedSweepEnd(DataWifiScanSweepEndObject object);

    void receivedSessionEnd(DataWifiScanSessionEndObject object);
}
