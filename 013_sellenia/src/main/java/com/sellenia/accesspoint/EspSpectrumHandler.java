/*
 * Callback for the spectrum data of a Sidekick endpoint, with one method for each kind of spectrum
 * packet: session start and end, sweep start and end, and the spectrum object itself. Each method
 * receives the parsed packet object of its kind.
 */
package com.sellenia.accesspoint;

import com.sellenia.esp2.packet.data.DataSpectrumObject;
import com.sellenia.esp2.packet.data.DataSpectrumSessionEndObject;
import com.sellenia.esp2.packet.data.DataSpectrumSessionStartObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepEndObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepStartObject;

/**
 * Receives the spectrum data packets of a Sidekick endpoint.
 */
public interface EspSpectrumHandler {

    void receivedSessionStart(DataSpectrumSessionStartObject object);

    void receivedSweepStart(DataSpectrumSweepStartObject object);

    void receivedSpectrum(DataSpectrumObject object);

    void receivedSweepEnd(DataSpectrumSweepEndObject object);

    void receivedSessionEnd(DataSpectrumSessionEndObject object);
}
