/*
 * Receives a channel number and, per quantity id, position ids; it can also be reset.
 */
package com.sellenia.engine;

public interface ChannelSettingsListener {
    void setChannel(int channel);

    void setChannelValues(int quantityId, int[] positionIds);

    void reset();
}
