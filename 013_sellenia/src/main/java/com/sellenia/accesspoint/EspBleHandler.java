/*
 * A callback interface with one method for each Bluetooth scan data packet type. Each method takes
 * the decoded esp2 data object, and implementers decide what to do with it.
 */
package com.sellenia.accesspoint;

import com.sellenia.esp2.packet.data.DataBtDiscoveringEndObject;
import com.sellenia.esp2.packet.data.DataBtDiscoveringStartObject;
import com.sellenia.esp2.packet.data.DataBtMeasurementObject;
import com.sellenia.esp2.packet.data.DataBtSessionEndObject;
import com.sellenia.esp2.packet.data.DataBtSessionStartObject;

/**
 * Receives the Bluetooth scan data packets of a Sidekick endpoint.
 */
public interface EspBleHandler {

    void receivedSessionStart(DataBtSessionStartObject object);

    void receivedDiscoveringStart(DataBtDiscoveringStartObject object);

    void receivedMeasurement(DataBtMeasurementObject object);

    void receivedDiscoveringEnd(DataBtDiscoveringEndObject object);

    void receivedSessionEnd(DataBtSessionEndObject object);
}
