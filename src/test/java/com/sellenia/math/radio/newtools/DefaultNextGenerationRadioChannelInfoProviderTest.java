/*
 * Checks one provider shared by all tests. It covers the primary channels listed per band, the
 * UNKNOWN result for a channel the band does not have, and overlap between 2.4 GHz channels under
 * each overlap mode.
 */
package com.sellenia.math.radio.newtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.visualization.options.ChannelOverlapModeEnumType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The radio channel information of the planning and heatmap engines, read from radio.conf: which channels
 * each band has and which channels overlap through their transmit spectrum masks.
 */
public class DefaultNextGenerationRadioChannelInfoProviderTest {

    /**
     * The field is static and set once in readRadioConf, since every test reads the same
     * configuration.
     */
    private static DefaultNextGenerationRadioChannelInfoProvider provider;

    @BeforeClass
    public static void readRadioConf() {
        provider = new DefaultNextGenerationRadioChannelInfoProvider();
        provider.initializeRadioChannels();
    }

    private static NextGenerationRadioBandChannel g(int channel) {
        // Builds a 20 MHz G channel whose two channel numbers are the same.
        return provider.createChannel(channel, channel, FrequencyBand.TWO, WlanBand.G, ChannelBandwidth.BW_20);
    }

    @Test
    public void bandsHaveTheirChannelsAndNeighboursOverlapButOneSixElevenDoNot() {
        assertTrue(provider.getSupportedPrimaryChannels(WlanBand.G).containsAll(Arrays.asList(1, 6, 11, 13)));
        assertTrue(provider.getSupportedPrimaryChannels(WlanBand.A).contains(36));
        // Channel 37 is not one the A band offers, so createChannel returns UNKNOWN rather than
        // throwing.
        assertEquals(NextGenerationRadioBandChannel.UNKNOWN, provider.createChannel(37, 37, FrequencyBand.FIVE, WlanBand.A, ChannelBandwidth.BW_20));

        // Channels 1 and 3 are 10 MHz apart, so their 20 MHz spectra overlap as adjacent channels.
        assertTrue(provider.doChannelsOverlap(g(1), g(3), ChannelOverlapModeEnumType.BOTH));
        assertTrue(provider.doChannelsOverlap(g(1), g(3), ChannelOverlapModeEnumType.ADJACENT_CHANNEL));
        // Channels 1, 6 and 11 are 25 MHz apart, which is far enough that neither mode counts them
        // as overlapping.
        assertFalse(provider.doChannelsOverlap(g(1), g(6), ChannelOverlapModeEnumType.BOTH));
        assertFalse(provider.doChannelsOverlap(g(6), g(11), ChannelOverlapModeEnumType.BOTH));
        // A channel overlaps itself as co-channel.
        assertTrue(provider.doChannelsOverlap(g(6), g(6), ChannelOverlapModeEnumType.CO_CHANNEL));
    }
}
