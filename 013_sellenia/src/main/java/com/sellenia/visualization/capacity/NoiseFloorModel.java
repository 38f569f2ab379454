/*
 * Strategy returning the noise floor for a frequency band and channel bandwidth; CONSTANT_90
 * ignores both arguments and returns -90.
 */
package com.sellenia.visualization.capacity;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelBandwidth;

public interface NoiseFloorModel {

    double getNoiseFloor(FrequencyBand frequencyBand, ChannelBandwidth bandwith);

    NoiseFloorModel CONSTANT_90 = new NoiseFloorModel() {

        @Override
        public double getNoiseFloor(final FrequencyBand frequencyBand, final ChannelBandwidth bandwith) {
            return -90;
        }
    };
}
