/*
 * Receives observation data and a channel settings listener, each keyed by map id.
 */
package com.sellenia.engine;

public interface PerMapDataListener {
    void setMapData(long mapId, ObservationList sampleSet);

    void setMapChannels(long mapId, ChannelSettingsListener listener);
}
