/*
 * Answers interference and neighbor-position questions for pairs of band channels, and leaves the
 * actual calculation to subclasses through calculateSpectrumMaskInterference and
 * calculateNeighborChannelPosition. Both public queries first turn away null or UNKNOWN channels,
 * pairs in different frequency bands, and pairs whose center channels are at least the averaged
 * keep-free distance apart. They then look in two nested tables, keyed first by the first channel
 * and then by the second. The tables are filled either from caller-supplied maps or by
 * initializeLookups(), which precomputes every close pair over all known bands and bandwidths. A
 * table miss is calculated on the spot and not stored.
 */
package com.sellenia.math.radio.newtools;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;
import com.sellenia.wifi.channel.IEEE80211ChannelHierarchy;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractNextGenerationRadioChannelInfoProvider implements NextGenerationRadioChannelInfoProvider {
	
	protected static Logger logger = Logger.getLogger(AbstractNextGenerationRadioChannelInfoProvider.class);
	
	// TODO: Make lookup more efficient
	public Map<NextGenerationRadioBandChannel,Map<NextGenerationRadioBandChannel,Double>> spectrumMaskInterferences = new HashMap<>();
	
	/**
	 * Laid out like spectrumMaskInterferences: the outer key is the first argument and the inner
	 * key is the second, so (a,b) and (b,a) are separate entries. Both tables are public, and
	 * anything written into them is returned as is by the query methods.
	 */
	public Map<NextGenerationRadioBandChannel,Map<NextGenerationRadioBandChannel,IEEE80211ChannelHierarchy>> neighborChannelPositions = new HashMap<>();
	
	@Override
	public double getMaximumSpectrumMaskInterference(NextGenerationRadioBandChannel first,
			NextGenerationRadioBandChannel second) {
		// Interference is directional, so both orders are asked and the larger value is kept. If
		// either channel is null or UNKNOWN, both calls give NaN and Math.max passes the NaN
		// through.
		return Math.max(getSpectrumMaskInterference(first, second), getSpectrumMaskInterference(second, first));
	}
	
	@Override
	public double getSpectrumMaskInterference(NextGenerationRadioBandChannel first,NextGenerationRadioBandChannel second) {
		
		// Unanswerable input yields NaN rather than 0.0, so callers can tell it apart from a pair
		// that does not interfere.
		if (first == null || second == null || NextGenerationRadioBandChannel.UNKNOWN.equals(first) || NextGenerationRadioBandChannel.UNKNOWN.equals(second)) {
			return Double.NaN;
		}
		
		if (!first.getChannel().getFrequencyBand().equals(second.getChannel().getFrequencyBand())) {
			return 0.0;
		}
		
		// The keep-free distance is the integer mean of the two bandwidths' interference-free
		// distances, in channel-number units. Example: distances 4 and 8 give 6, so centers 36 and
		// 42 (difference 6) return 0.0, while centers 36 and 40 go on.
		int keepFreeCenterFrequencyDistance = (first.getChannel().getChannelBandwidth().getInteferenceFreeChannelDistance() + second.getChannel().getChannelBandwidth().getInteferenceFreeChannelDistance()) / 2;
			
		if (Math.abs(first.getChannel().getCenterFrequencyChannel() - second.getChannel().getCenterFrequencyChannel()) >= keepFreeCenterFrequencyDistance) {
			return 0.0;
		}
		
		// Identical channels count as full overlap. This point is reached only once the centers
		// are within the keep-free distance.
		if (second.getChannel().equals(first.getChannel())) {
			return 1.0;
		}
		
		Map<NextGenerationRadioBandChannel,Double> knownValues = spectrumMaskInterferences.get(first);
		if (knownValues != null) {
			Double knownValue = knownValues.get(second);
			if (knownValue != null) {
				return knownValue.doubleValue();
			}
		}
		
		return calculateSpectrumMaskInterference(first,second);
	}
	
	protected abstract double calculateSpectrumMaskInterference(NextGenerationRadioBandChannel first, NextGenerationRadioBandChannel second);

	final public IEEE80211ChannelHierarchy getNeighborChannelPosition(NextGenerationRadioBandChannel first,
			NextGenerationRadioBandChannel second) {
		
		if (first == null || second == null || NextGenerationRadioBandChannel.UNKNOWN.equals(first) || NextGenerationRadioBandChannel.UNKNOWN.equals(second)) {
			return IEEE80211ChannelHierarchy.undefined;
		}
		
		if (!first.getChannel().getFrequencyBand().equals(second.getChannel().getFrequencyBand())) {
			return IEEE80211ChannelHierarchy.undefined;
		}
		
		int keepFreeCenterFrequencyDistance = (first.getChannel().getChannelBandwidth().getInteferenceFreeChannelDistance() + second.getChannel().getChannelBandwidth().getInteferenceFreeChannelDistance()) / 2;
		
		if (Math.abs(first.getChannel().getCenterFrequencyChannel() - second.getChannel().getCenterFrequencyChannel()) >= keepFreeCenterFrequencyDistance) {
			return IEEE80211ChannelHierarchy.undefined;
		}
		
		Map<NextGenerationRadioBandChannel,IEEE80211ChannelHierarchy> knownValues = neighborChannelPositions.get(first);
		if (knownValues != null) {
			IEEE80211ChannelHierarchy knownValue = knownValues.get(second);
			if (knownValue != null) {
				return knownValue;
			}
		}
		
		return calculateNeighborChannelPosition(first,second);

	}

	protected abstract IEEE80211ChannelHierarchy calculateNeighborChannelPosition(NextGenerationRadioBandChannel first,
			NextGenerationRadioBandChannel second);

	/**
	 * putAll replaces the whole inner map for an outer key that is already present instead of
	 * merging inner entries, and it keeps the given inner maps by reference.
	 */
	public void initializeLookups(
			Map<NextGenerationRadioBandChannel,Map<NextGenerationRadioBandChannel,Double>> spectrumMaskInterferences,
			Map<NextGenerationRadioBandChannel,Map<NextGenerationRadioBandChannel,IEEE80211ChannelHierarchy>> neighborChannelPositions) {
		
		this.spectrumMaskInterferences.putAll(spectrumMaskInterferences);
		this.neighborChannelPositions.putAll(neighborChannelPositions);
		
	}
	
	public void initializeLookups() {
		
		long now = System.currentTimeMillis();
		
		List<NextGenerationRadioBandChannel> channels = getAllChannels();

		// Visits every ordered pair, including each channel with itself, so the work grows with
		// the square of the channel count. The same band and distance filter as the queries keeps
		// only pairs they would look up.
		for (int i = 0;i<channels.size();i++) {
			NextGenerationRadioBandChannel mainChannel = channels.get(i);
			
			for (int j = 0; j < channels.size(); j++) {
				NextGenerationRadioBandChannel otherChannel = channels.get(j);
				
				if (mainChannel.getChannel().getFrequencyBand().equals(otherChannel.getChannel().getFrequencyBand())) {
					
					int keepFreeCenterFrequencyDistance = (mainChannel.getChannel().getChannelBandwidth().getInteferenceFreeChannelDistance() + otherChannel.getChannel().getChannelBandwidth().getInteferenceFreeChannelDistance()) / 2;
					
					if (Math.abs(mainChannel.getChannel().getCenterFrequencyChannel() - otherChannel.getChannel().getCenterFrequencyChannel()) < keepFreeCenterFrequencyDistance) {
						
						double spectrumMaskInterference = calculateSpectrumMaskInterference(mainChannel,otherChannel);
						// computeIfAbsent creates the inner map on the first close pair for
						// mainChannel. A channel repeated in the list just overwrites its entry
						// with a freshly computed value.
						spectrumMaskInterferences.computeIfAbsent(mainChannel, (NextGenerationRadioBandChannel k) -> new HashMap<>()).put(otherChannel, new Double(spectrumMaskInterference));

						IEEE80211ChannelHierarchy neighborChannelPosition = calculateNeighborChannelPosition(mainChannel,otherChannel);
						neighborChannelPositions.computeIfAbsent(mainChannel, (NextGenerationRadioBandChannel k) -> new HashMap<>()).put(otherChannel, neighborChannelPosition);

					}
				}
			}
			
		}
		
	}
	
	private List<NextGenerationRadioBandChannel> getAllChannels() {
		
		List<NextGenerationRadioBandChannel> allChannels = new ArrayList<>();

		// For each known band, builds one channel per primary channel number and per bandwidth up
		// to the band's maximum. Combinations the configuration utility reports as not known are
		// skipped.
		for (WlanBand otherBand: WlanBand.knownValues()) {
			for (Channel waveChannel: otherBand.channelSet().asCollection()) {
				for(ChannelBandwidth loopBandwidth: ChannelBandwidth.getOrderedUpTo(otherBand.getMaximumChannelBandwidth())) {

					Channel otherWaveChannel = IEEE80211ChannelConfigurationUtil.getChannelBasedOnPrimary(otherBand.channelSet(), waveChannel.getPrimaryNumber(), loopBandwidth);

					if (otherWaveChannel.isKnown()) {
						NextGenerationRadioChannel mainChannelConfiguration = new NextGenerationRadioChannel(otherWaveChannel);
						allChannels.add(new NextGenerationRadioBandChannel(otherBand,mainChannelConfiguration));
					}

				}	
			}
		}

		return allChannels;
		
	}

}
