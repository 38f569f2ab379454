/*
 * Checks which channels each regulatory domain allows, both at 20 MHz and at wider bandwidths, and
 * how unknown country codes fall back.
 */
package com.sellenia.wifi.regulatorydomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;

import org.junit.Test;

public class RegulatoryDomainTest {

    @Test
    public void allowedChannelsDependOnTheDomain() {
        assertTrue(RegulatoryDomain.findByCode("JP").getAllowedChannels().contains(Channel.fromNumber(14)));
        assertFalse(RegulatoryDomain.US.getAllowedChannels().contains(Channel.fromNumber(13)));
        assertTrue(RegulatoryDomain.US.getAllowedChannels().contains(Channel.fromNumber(165)));
        assertFalse(RegulatoryDomain.JP.getAllowedChannels().contains(Channel.fromNumber(165)));
    }

    @Test
    public void wideChannelsFollowTheOperatingClasses() {
        assertTrue(RegulatoryDomain.US.getAllowedChannels(ChannelBandwidth.BW_80).contains(Channel.wide80(36, 42)));
        assertFalse(RegulatoryDomain.US.getAllowedChannels(ChannelBandwidth.BW_160).isEmpty());
        // China's empty 160 MHz class allows no 160 MHz channel at all.
        assertTrue(RegulatoryDomain.CN.getAllowedChannels(ChannelBandwidth.BW_160).isEmpty());
    }

    @Test
    public void unknownCodesFallBack() {
        // FR is expected to resolve to the very same GB instance.
        assertSame(RegulatoryDomain.GB, RegulatoryDomain.findByCode("FR"));
        RegulatoryDomain none = RegulatoryDomain.findByCode("XX");
        // An unrecognised code gives the shared null domain, which, unlike US, still allows
        // channel 14.
        assertSame(NullRegulatoryDomain.INSTANCE, none);
        assertTrue(none.getAllowedChannels().contains(Channel.fromNumber(14)));
        // Without a code, the default domain is US.
        assertEquals("US", RegulatoryDomain.defaultDomain().getCode());
    }
}
