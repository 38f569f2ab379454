/*
 * Declares a service contract for building next-generation channel descriptors and for answering
 * questions about them: supported channels, center frequency, overlap, co-channel interference,
 * spectrum-mask attenuation and neighbor position. Two string constants identify the contract, one
 * by the interface's class name and one as a short fixed name. A NULL implementation answers every
 * query with a neutral value, so code holding it can run without a real provider. Channels
 * produced by the create methods, moveToChannel or channelFrom are the same descriptor type that
 * the overlap and interference queries take as input.
 */
package com.sellenia.math.radio.newtools;

import com.sellenia.visualization.options.ChannelOverlapModeEnumType;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;
import com.sellenia.wifi.channel.IEEE80211ChannelHierarchy;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.ie.InformationElementLookup;

import java.util.Collections;
import java.util.Set;

public interface NextGenerationRadioChannelInfoProvider {

    public static final String ROLE = NextGenerationRadioChannelInfoProvider.class.getName();
    public static final String NAME = "NextGenerationRadioChannelInfoProvider";

    /**
     * NULL does no work and keeps no state. Callers must still expect null from the
     * bandwidth-based createChannel, from create40MHzChannel and from moveToChannel. The
     * lookup-based createChannel and channelFrom return UNKNOWN instead, so results from the two
     * createChannel overloads need different checks.
     */
    public static final NextGenerationRadioChannelInfoProvider NULL = new NextGenerationRadioChannelInfoProvider() {
        
        @Override
        public Set<NextGenerationRadioBandChannel> getSupportedRadioChannels() {
            // The set is empty, so any loop over supported channels runs zero times.
            return Collections.emptySet();
        }
        
        @Override
        public Set<Integer> getSupportedPrimaryChannels(WlanBand band) {
            return Collections.emptySet();
        }
        
        @Override
        public double getSpectrumMaskInterference(NextGenerationRadioBandChannel ch1, NextGenerationRadioBandChannel ch2) {
            // Zero interference adds nothing when interference values are summed over channel
            // pairs, unlike the NaN returned by the frequency and attenuation methods.
            return 0;
        }
        
        @Override
        public double getCenterFrequency(NextGenerationRadioBandChannel channel) {
            // NaN spreads through any arithmetic, and every comparison with NaN is false, so a
            // threshold test on this value never passes.
            return Double.NaN;
        }
        
        @Override
        public NextGenerationRadioBandChannel createChannel(int primaryChannel, int centerChannel, FrequencyBand frequencyBand,
                                                            WlanBand band, ChannelBandwidth bw)
        {
            return null;
        }
        
        @Override
        public NextGenerationRadioBandChannel createChannel(int channel, FrequencyBand frequencyBand,
                                                            WlanBand band, InformationElementLookup htp)
        {
            // This overload returns the UNKNOWN marker, not null, so callers can use the result
            // without a null check.
            return NextGenerationRadioBandChannel.UNKNOWN;
        }
        
        @Override
        public NextGenerationRadioBandChannel create40MHzChannel(int primaryChannel, int extensionChannel,
                                                                FrequencyBand frequencyBand, WlanBand band)
        {
            return null;
        }
        
        @Override
        public double convertSpectrumInterferenceWeightToInterferenceWeight(double interferenceSpectrumWeight) {
            // NaN here makes any weight derived from it NaN as well.
            return Double.NaN;
        }
        
        @Override
        public NextGenerationRadioBandChannel moveToChannel(NextGenerationRadioBandChannel ngRadioChannel, int newChannel) {
            return null;
        }
        
        @Override
        public void forEachSubChannelWithMaxCapacityOrder(int centerFrequencyChannel, ChannelBandwidth bw,
                                                          IEEE80211ChannelConfigurationUtil.ChannelNumberOper oper)
        {
            
        }
        
        @Override
        public boolean channelsOverlap(NextGenerationRadioBandChannel channel1, NextGenerationRadioBandChannel channel2) {
            return false;
        }
        
        @Override
        public boolean channelOverlaps(NextGenerationRadioBandChannel channel, int p20Channel, WlanBand p20Tehnology) {
            return false;
        }
        
        @Override
        public boolean hasCoChannelInterference(NextGenerationRadioBandChannel targetChannel,
                                                NextGenerationRadioBandChannel apChannel)
        {
            return false;
        }
        
        @Override
        public boolean doChannelsOverlap(NextGenerationRadioBandChannel ch1, NextGenerationRadioBandChannel ch2,
                                         ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue enumeratedMode)
        {
            return false;
        }
        
        @Override
        public double getTransmitSpectralMaskAttenuation_dBr(NextGenerationRadioBandChannel channel,
                                                             double frequencyDeltaFromCenterFrequency)
        {
            return Double.NaN;
        }
        
        @Override
        public double scaleReceivedSignalBasedOnTransmitSpectrumMask(double received_rssi_dBm,
                                                                     NextGenerationRadioBandChannel interferingChannel,
                                                                     NextGenerationRadioBandChannel targetChannel)
        {
            // A NaN RSSI makes any later comparison against a signal threshold false.
            return Double.NaN;
        }
        
        @Override
        public boolean isValidChannel(NextGenerationRadioBandChannel bandChannel) {
            return false;
        }
        
        @Override
        public NextGenerationRadioBandChannel channelFrom(BandChannel bandChannel) {
            return NextGenerationRadioBandChannel.UNKNOWN;
        }
        
        @Override
        public double getMaximumSpectrumMaskInterference(NextGenerationRadioBandChannel ch1,
                                                         NextGenerationRadioBandChannel ch2)
        {
            return 0;
        }
        
        @Override
        public IEEE80211ChannelHierarchy getNeighborChannelPosition(NextGenerationRadioBandChannel operativeChannel,
                                                                    NextGenerationRadioBandChannel interferingChannel)
        {
            // undefined is returned for every pair, so no neighbor position is ever reported.
            return IEEE80211ChannelHierarchy.undefined;
        }
    };

    /**
     * Builds a channel from one channel number plus an InformationElementLookup. The other
     * overload takes explicit primary and center channel numbers and a bandwidth.
     */
    public abstract NextGenerationRadioBandChannel createChannel(int channel, FrequencyBand frequencyBand,
                                                                 WlanBand band, InformationElementLookup htp);

    public abstract NextGenerationRadioBandChannel createChannel(int primaryChannel, int centerChannel, FrequencyBand frequencyBand,
                                                                 WlanBand band, ChannelBandwidth bw);

    /**
     * Builds a 40 MHz channel from a primary channel number and its extension channel number.
     */
    public abstract NextGenerationRadioBandChannel create40MHzChannel(int primaryChannel, int extensionChannel,
                                                                      FrequencyBand frequencyBand, WlanBand band);

    public abstract Set<Integer> getSupportedPrimaryChannels(WlanBand band);

    public abstract Set<NextGenerationRadioBandChannel> getSupportedRadioChannels();

    public abstract double getSpectrumMaskInterference(NextGenerationRadioBandChannel ch1, NextGenerationRadioBandChannel ch2);

    public abstract double getMaximumSpectrumMaskInterference(NextGenerationRadioBandChannel ch1, NextGenerationRadioBandChannel ch2);

    public abstract double getCenterFrequency(NextGenerationRadioBandChannel channel);

    /**
     * Maps a spectrum interference weight, such as one from the spectrum-mask methods, to another
     * weight scale; the conversion itself belongs to each implementation.
     */
    public abstract double convertSpectrumInterferenceWeightToInterferenceWeight(double interferenceSpectrumWeight);

    public abstract NextGenerationRadioBandChannel moveToChannel(NextGenerationRadioBandChannel ngRadioChannel, int newChannel);

    /**
     * Delivers each sub-channel of the given center channel and bandwidth through the oper
     * callback, so results are pushed to the caller rather than returned.
     */
    public abstract void forEachSubChannelWithMaxCapacityOrder(int centerFrequencyChannel, ChannelBandwidth bw, IEEE80211ChannelConfigurationUtil.ChannelNumberOper oper);

    /**
     * Three overlap queries differ by input. This one compares two channels; channelOverlaps
     * compares a channel with a primary channel number on a given WlanBand; doChannelsOverlap
     * compares two channels under a chosen overlap mode.
     */
    public abstract boolean channelsOverlap(NextGenerationRadioBandChannel channel1, NextGenerationRadioBandChannel channel2);

    public abstract boolean channelOverlaps(NextGenerationRadioBandChannel channel, int p20Channel, WlanBand p20Tehnology);

    public abstract boolean hasCoChannelInterference(NextGenerationRadioBandChannel targetChannel, NextGenerationRadioBandChannel apChannel);

    public abstract boolean doChannelsOverlap(NextGenerationRadioBandChannel ch1, NextGenerationRadioBandChannel ch2, ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue enumeratedMode);

    public abstract double getTransmitSpectralMaskAttenuation_dBr(NextGenerationRadioBandChannel channel, double frequencyDeltaFromCenterFrequency);

    /**
     * Takes a received level in dBm plus the interfering and target channels and returns a double,
     * so interference can be scaled by the transmit spectrum mask.
     */
    public abstract double scaleReceivedSignalBasedOnTransmitSpectrumMask(double received_rssi_dBm, NextGenerationRadioBandChannel interferingChannel, NextGenerationRadioBandChannel targetChannel);

    public abstract boolean isValidChannel(NextGenerationRadioBandChannel bandChannel);

    public abstract NextGenerationRadioBandChannel channelFrom(BandChannel bandChannel);

    public abstract IEEE80211ChannelHierarchy getNeighborChannelPosition(NextGenerationRadioBandChannel operativeChannel, NextGenerationRadioBandChannel interferingChannel);
}
