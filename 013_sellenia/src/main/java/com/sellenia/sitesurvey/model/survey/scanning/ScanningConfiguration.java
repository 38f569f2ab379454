/*
 * Groups the settings of one scan run (per-channel wait time, channel set, bands and regulatory
 * domain) and compares them as a value, with equals and hashCode over all four.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Set;
import java.util.TreeSet;

public class ScanningConfiguration {

	private final int channelWaitTime;
	private final ChannelSet channels;
	private final Set<WlanBand> bands;
	private final RegulatoryDomain regulatoryDomain;
	
	public ScanningConfiguration(
			final int channelWaitTime, 
			final ChannelSet channels, 
			final Set<WlanBand> bands,
			final RegulatoryDomain regulatoryDomain
	) {
		this.channelWaitTime = channelWaitTime;
		this.channels = channels;
		// The bands are copied into a TreeSet, so later changes to the caller's set do not reach
		// this object, and iteration follows WlanBand's natural order.
		this.bands = new TreeSet<WlanBand>(bands);
		this.regulatoryDomain = regulatoryDomain;
	}

	public int getChannelWaitTime() {
		return channelWaitTime;
	}

	public ChannelSet getChannels() {
		return channels;
	}

	public Set<WlanBand> getBands() {
		return bands;
	}

	public RegulatoryDomain getRegulatoryDomain() {
		return regulatoryDomain;
	}
	
	public boolean isUnknown() {
		return false;
	}

	@Override
	public int hashCode() {
		// XOR of the four parts. Channels, bands and regulatory domain must all be non-null for
		// hashing and equals to work.
		return this.channelWaitTime ^ this.channels.hashCode() ^ this.bands.hashCode() ^ this.regulatoryDomain.hashCode(); 
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj.getClass() != this.getClass()) {
			return false;
		}
		ScanningConfiguration that = (ScanningConfiguration)obj;
		return
			that.channelWaitTime == this.channelWaitTime && 
			that.channels.equals(this.channels) && 
			that.bands.equals(this.bands) &&
			that.regulatoryDomain.equals(this.regulatoryDomain);
	}
	
}
