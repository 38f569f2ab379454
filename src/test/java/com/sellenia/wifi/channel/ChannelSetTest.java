/*
 * Checks that channel numbers map to frequencies and bands, and that ChannelSet reads scan-channel
 * strings and writes them back with runs compressed to ranges.
 */
package com.sellenia.wifi.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Frequency;

import org.junit.Test;

public class ChannelSetTest {

    @Test
    public void channelsHaveFrequenciesAndBands() {
        assertEquals(Frequency.megaHertz(2437), Channel.fromNumber(6).getPrimaryFrequency());
        assertEquals(FrequencyBand.FIVE, Channel.fromNumber(36).getFrequencyBand());
        // 2462 MHz is 25 MHz above channel 6's 2437 MHz, which is five steps of 5 MHz, so it maps
        // back to channel 11.
        assertEquals(Channel.fromNumber(11), Channel.forFrequency(Frequency.megaHertz(2462)));
        assertFalse(Channel.fromNumber(200).isKnown());
    }

    @Test
    public void scanChannelStringsCompressRunsAndReadBack() {
        ChannelSet set = ChannelSet.fromString("1-3,6");
        assertEquals("1,2,3,6", set.asScanChannels());
        assertEquals("1-3,6", set.asCompressedScanChannels());
        // Within a range of allowed channels, 36, 40 and 44 follow each other.
        ChannelSet allowed = ChannelSet.fromNumbers(36, 40, 44, 48, 149, 153);
        // 149 stays on its own because 48 lies between 44 and 149 in the allowed list.
        assertEquals("36-44,149", ChannelSet.fromNumbers(36, 40, 44, 149).asCompressedScanChannels(allowed));
        // Without the allowed list the same numbers are written one by one, because 36, 40 and 44
        // are not consecutive integers.
        assertEquals("36,40,44,149", ChannelSet.fromNumbers(36, 40, 44, 149).asCompressedScanChannels());
    }
}
