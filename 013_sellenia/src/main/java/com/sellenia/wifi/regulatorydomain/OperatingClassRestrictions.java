/*
 * Holds lists of allowed center channel numbers per bandwidth and answers whether a wide channel's
 * center may be used. An instance is created with operClass and grown by chaining add, which
 * changes and returns the same object. An instance holding no classes, such as NONE, allows
 * everything.
 */
package com.sellenia.wifi.regulatorydomain;

import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OperatingClassRestrictions {
	public final static OperatingClassRestrictions NONE = new OperatingClassRestrictions();

	public static OperatingClassRestrictions operClass(ChannelBandwidth bandwidth, Integer... centerChannelIndexList) {
		OperatingClass operatingClass = new OperatingClass(bandwidth, centerChannelIndexList);
		return new OperatingClassRestrictions(operatingClass);
	}

	public static class OperatingClass {
		private final ChannelBandwidth bandwidth;
		private final List<Integer> centerChannelIndexList;

		private OperatingClass(ChannelBandwidth bandwidth, Integer... centerChannels) {
			this.bandwidth = bandwidth;
			this.centerChannelIndexList = new ArrayList<Integer>(Arrays.asList(centerChannels));
		}
		@Override
		public String toString() {
			return bandwidth + ":" + Arrays.toString(centerChannelIndexList.toArray());
		}
	}

	public final boolean isNone() {
		return operatingClassSet.isEmpty();
	}

	/**
	 * OperatingClass does not override equals, so two classes for the same bandwidth are kept side
	 * by side, and allow accepts a center found in either list.
	 */
	private final Set<OperatingClass> operatingClassSet = new HashSet<OperatingClass>();

	/* --- constructors */
	private OperatingClassRestrictions() {
	}

	private OperatingClassRestrictions(OperatingClass operatingClass) {
		operatingClassSet.add(operatingClass);
	}

	public OperatingClassRestrictions add(ChannelBandwidth bandwidth, Integer... centerChannelIndexList) {
		operatingClassSet.add(new OperatingClass(bandwidth, centerChannelIndexList));
		return this;
	}

	/**
	 * A bandwidth with no class passes any center; once one or more classes exist for it, the
	 * center must appear in at least one of their lists. E.g. a BW_160 class added with no centers
	 * makes every 160 MHz center fail, while 80 MHz centers still pass if no BW_80 class exists.
	 */
	public boolean allow(ChannelBandwidth bw, int centerChannelNumber) {
		if (isNone())
			return true;
		boolean foundRestrictionsForBandwidth = false;
		for (OperatingClass operClass : operatingClassSet) {
			if (operClass.bandwidth.equals(bw)) {
				foundRestrictionsForBandwidth = true;
				if (operClass.centerChannelIndexList.contains(centerChannelNumber))
					return true;
			}
		}
		/* if no restrictions for that bandwidth are defined, then any center channel is fine */
		if (!foundRestrictionsForBandwidth)
			return true;
		return false; // no rule would fulfill requirement
	}

	@Override
	public String toString() {
		if (isNone())
			return "No restrictions";
		return "Restrictions:" + Arrays.toString(operatingClassSet.toArray());
	}
}
