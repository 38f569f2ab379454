/*
 * Builds every channel a regulatory domain may use from its list of 20 MHz channels.
 * createValidChannels keeps the 20 MHz entries and then, for each wider bandwidth up to a maximum,
 * adds the wide channels from createValidChannelsForBandwidth. That method walks the center
 * channels reachable from each primary. It keeps a center only if isValidChannel finds all of its
 * subchannels in the input and the restrictions allow it.
 */
package com.sellenia.wifi.regulatorydomain;

import static com.sellenia.wifi.channel.ChannelBandwidth.BW_160;
import static com.sellenia.wifi.channel.ChannelBandwidth.BW_20;
import static com.sellenia.wifi.channel.ChannelBandwidth.BW_40;
import static com.sellenia.wifi.channel.ChannelBandwidth.BW_80;
import static com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil.forEachCenterChannel;
import static com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil.forEachSubChannel;

import com.sellenia.commons.specification.Specification;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil.ChannelNumberOper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ChannelFactory {

	public static ChannelSet createValidChannels(ChannelSet input20MHzChannels, final OperatingClassRestrictions restrictions, ChannelBandwidth maxChannelBandwidth) {
		// Only channels whose bandwidth is BW_20 seed the result, so any wider channels already in
		// the input are dropped here.
		ChannelSet result = new ChannelSet(input20MHzChannels.filter(new Specification<Channel>() {
			@Override
			public boolean matches(Channel t) {
				if (BW_20.equals(t.getBandwidth()))
					return true;
				return false;
			}
		}).asCollection());

		// A bandwidth is built only when its width in MHz does not exceed the maximum; e.g. with
		// BW_80 as maximum, 40 and 80 MHz channels are built and 160 is skipped.
		for (ChannelBandwidth bandwidth : Arrays.asList(BW_40, BW_80, BW_160)) {
			if (maxChannelBandwidth.getBandwidthMHz() >= bandwidth.getBandwidthMHz()) 
				result = result.plus(createValidChannelsForBandwidth(input20MHzChannels, bandwidth, restrictions));
		}
		return result;
	}

	private static ChannelSet createValidChannelsForBandwidth(ChannelSet input20mHzChannels, final ChannelBandwidth bandwidth, final OperatingClassRestrictions restrictions) {
		final Set<Channel> result = new HashSet<>();
		// Each input channel acts as a primary, so one center channel yields a separate wide
		// channel for every primary it is reached from.
		for (Channel primaryChannel : input20mHzChannels.channels()) {
			final int primaryChannel20Number = primaryChannel.getPrimaryNumber();
			/* for all center channels for current bandwidth */
			forEachCenterChannel(primaryChannel20Number, bandwidth, new ChannelNumberOper() {

				@Override
				public boolean perform(int centerChannelNumber) {
					if (!isValidChannel(centerChannelNumber, bandwidth, input20mHzChannels))
						return true;
					if (restrictions.allow(bandwidth, centerChannelNumber))
						/* create wide channel */
						result.add(Channel.wide(primaryChannel20Number, centerChannelNumber, bandwidth));
					return true;
				}} );
		}
		return new ChannelSet(result);
	}

	private static boolean isValidChannel(int centerChannelNumber, ChannelBandwidth bandwidth, final ChannelSet input20mHzChannels) {
		final boolean invalidChannelFlag[] = new boolean[]{false}; // mutable holder written from the anonymous class

		/* if any of the subchannels of that center channel doesn't exist then center channel is invalid */
		forEachSubChannel(centerChannelNumber, bandwidth, new ChannelNumberOper() {
			@Override
			public boolean perform(int channelNumber) {
				// The first subchannel missing from the input makes the center invalid; e.g. a 40
				// MHz center of 38 needs both 36 and 40 present. The flag is set before returning
				// false, so the answer does not depend on whether the walk stops early.
				if (!input20mHzChannels.contains(Channel.fromNumber(channelNumber))) {
					invalidChannelFlag[0] = true;
					return false;
				}
				return true;
			}} );

		if (invalidChannelFlag[0])
			return false;

		return true;
	}

}
