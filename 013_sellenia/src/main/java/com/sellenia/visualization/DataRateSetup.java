/*
 * Describes one client configuration: a channel range, a WLAN technology, its supported data rates
 * and the widest channel bandwidth it supports. Static factories fix the technology and bandwidth
 * for common cases, and a constant gives an empty default setup.
 */
package com.sellenia.visualization;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

public class DataRateSetup
{

    private final Channel channelFrom;
    private final Channel channelTo;
    private final WlanBand technology;
    private final DataRate[] dataRates;

    private final ChannelBandwidth maxSupportedBandwidth;

    /**
     * The caller chooses the technology, but the bandwidth is always fixed at 20 MHz.
     */
    public static DataRateSetup createSetupForABG(int channelFrom, int channelTo, WlanBand technology, DataRate[] dataRates) {
        return new DataRateSetup(channelFrom, channelTo, dataRates, technology, ChannelBandwidth.BW_20);
    }

    public static DataRateSetup createSetupForN20MHz(int channelFrom, int channelTo, DataRate[] dataRates) {
        return new DataRateSetup(channelFrom, channelTo, dataRates, WlanBand.N, ChannelBandwidth.BW_20);
    }

    public static DataRateSetup createSetupForN40MHz(int channelFrom, int channelTo, DataRate[] dataRates) {
        return new DataRateSetup(channelFrom, channelTo, dataRates, WlanBand.N, ChannelBandwidth.BW_40);
    }

    /**
     * Only the AC factory takes the maximum bandwidth from the caller.
     */
    public static DataRateSetup createSetupForAC(int channelFrom, int channelTo, DataRate[] dataRates, ChannelBandwidth maxSupportedBandwidth) {
        return new DataRateSetup(channelFrom, channelTo, dataRates, WlanBand.AC, maxSupportedBandwidth);
    }

    public DataRateSetup(int channelFrom, int channelTo, DataRate[] dataRates, WlanBand technology, ChannelBandwidth maxSupportedBandwidth) {
        // Channel numbers are turned into Channel objects here; the getters return each channel's
        // primary number.
        this.channelFrom = Channel.fromNumber(channelFrom);
        this.channelTo = Channel.fromNumber(channelTo);
        this.dataRates = dataRates;
        this.technology = technology;
        this.maxSupportedBandwidth = maxSupportedBandwidth;
    }

    public ChannelBandwidth getMaxSupportedBandwidth() {
        return maxSupportedBandwidth;
    }

    public DataRate[] getDataRates()
    {
        // Returns the stored array itself, so changing it also changes what ClientRateFilter would
        // see if it were rebuilt.
        return dataRates;
    }

    public FrequencyBand getFrequencyBand()
    {
        // Derived only from the lower channel; the frequency band of channelTo is not checked.
        return channelFrom.getFrequencyBand();
    }

    public int getChannelFrom()
    {
        return channelFrom.getPrimaryNumber();
    }

    public int getChannelTo()
    {
        return channelTo.getPrimaryNumber();
    }

    public WlanBand getTechnology()
    {
        return technology;
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        // Reports only the number of rates, not their contents.
        b.append("data rates.length = " + dataRates.length);
        return b.toString();
    }

    /**
     * Default setup with channel number 0 at both ends, one undefined rate whose sensitivity and
     * SNR are 0, and unknown technology and bandwidth.
     */
    public static final DataRateSetup NULL_DATA_RATE_SETUP = new DataRateSetup(
        0,
        0,
        new DataRate[] { 
            new DataRate(IEEE80211ModulationAndCodingScheme.UNDEFINED, 0, 0) },
        WlanBand.UNKNOWN, ChannelBandwidth.UNKNOWN);

}
