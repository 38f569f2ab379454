/*
 * Callback for the status packets of a Sidekick endpoint, with one method each for keep-alive,
 * battery, temperature and shutdown packets; each receives the parsed packet object.
 */
package com.sellenia.accesspoint;

import com.sellenia.esp2.packet.status.StatusBatteryObject;
import com.sellenia.esp2.packet.status.StatusKeepAliveObject;
import com.sellenia.esp2.packet.status.StatusShutdownObject;
import com.sellenia.esp2.packet.status.StatusTemperatureObject;

/**
 * Receives the status packets of a Sidekick endpoint.
 */
public interface EspStatusHandler {

    void receivedKeepAlive(StatusKeepAliveObject object);

    void receivedBattery(StatusBatteryObject object);

    void receivedTemperature(StatusTemperatureObject object);

    void receivedShutdown(StatusShutdownObject object);
}
