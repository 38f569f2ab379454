/*
 * Pairs a ChannelSet with a display name, offers predefined sets for the two bands and the ISM and
 * U-NII sub-ranges, and can derive a copy limited to a regulatory domain. Equality and hashing use
 * both the channels and the name.
 */
package com.sellenia.wifi;

import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

public class NamedChannelSet {

	public static final NamedChannelSet TWO_POINT_FOUR_GHZ = new NamedChannelSet(
			ChannelSet.BG_CHANNELS, "2.4GHz");
	public static final NamedChannelSet FIVE_GHZ = new NamedChannelSet(
			ChannelSet.A_CHANNELS, "5GHz");
	/**
	 * Each sub-range is built from its first and last channel numbers via fromRangeWithValidation.
	 */
	public static final NamedChannelSet UNII_3 = namedFrom(
			ChannelSet.fromRangeWithValidation(149, 165), "U-NII 3");
	public static final NamedChannelSet UNII_2E = namedFrom(
			ChannelSet.fromRangeWithValidation(100, 140),
			"U-NII Worldwide/UNII-2E");
	public static final NamedChannelSet UNII_2 = namedFrom(
			ChannelSet.fromRangeWithValidation(52, 64), "U-NII 2");
	public static final NamedChannelSet UNII_1 = namedFrom(
			ChannelSet.fromRangeWithValidation(34, 48), "U-NII 1");
	public static final NamedChannelSet ISM = namedFrom(
			ChannelSet.fromRangeWithValidation(1, 14), "ISM 2.4GHz");

	public final ChannelSet channels;
	public final String name;

	public static NamedChannelSet namedFrom(ChannelSet channels) {
		// The set's own toString serves as the name.
		return new NamedChannelSet(channels, channels.toString());
	}

	public static NamedChannelSet namedFrom(ChannelSet channels, String name) {
		return new NamedChannelSet(channels, name);
	}

	public NamedChannelSet(ChannelSet channels, String name) {
		this.channels = channels;
		this.name = name;
	}

	public NamedChannelSet allowedIn(RegulatoryDomain domain) {
		// Builds a new ChannelSet from the channels, removes the domain's excluded channels and
		// keeps the original name.
		ChannelSet channelsAllowedInDomain = new ChannelSet(channels.channels())
				.minus(domain.getExcludedChannels());
		return new NamedChannelSet(channelsAllowedInDomain, name);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		return channels.hashCode() ^ name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Only objects of exactly the same class compare equal, so a subclass instance never
		// equals a NamedChannelSet.
		if (obj == null) {
			return false;
		} else if (obj.getClass() != this.getClass()) {
			return false;
		}

		NamedChannelSet that = (NamedChannelSet) obj;
		return that.channels.equals(this.channels) && that.name.equals(name);
	}

}
