/*
 * Narrows the allowed channels of a frequency policy for bands B and G, changing the policy in
 * place and returning it. If both bands allow channels 1, 6 and 11 and every source examined sits
 * on one of them, both bands are limited to 1, 6, 11. Otherwise a greedy pass keeps G-band
 * channels that overlap no examined source or earlier pick by more than 0.01. When at least three
 * channels are kept, both bands are limited to them; if not, the policy is left unchanged.
 */
package com.sellenia.engine;

import com.sellenia.planning.facade.FrequencyPolicy;
import com.sellenia.visualization.WLAN_BAND;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

class ChannelPatternSelector {

	private static Logger logger =
			Logger.getLogger("com.sellenia.planning.system");

	private static boolean canUseStandardPattern(FrequencyPolicy frequencyPolicy, PlanningModel planningModel) {
		final List allowedChannels1 = frequencyPolicy.getAllowedChannelsInBand(WLAN_BAND.B);
		final List allowedChannels2 = frequencyPolicy.getAllowedChannelsInBand(WLAN_BAND.G);
		// i = 0, 1, 2 gives channels 1, 6 and 11, and both bands must allow each of them.
		for (int i = 0; i < 3; i++) {
			if (!allowedChannels1.contains(1 + 5 * i)) {
				return false;
			}
			if (!allowedChannels2.contains(1 + 5 * i)) {
				return false;
			}
		}
		final List allSources = planningModel.getAllSources();
		for (Iterator i = allSources.iterator(); i.hasNext();) {
			SignalSource source = (SignalSource)i.next();
			// Sources reporting isEnabled() are skipped here, as are sources outside bands B and
			// G.
			if (source.isEnabled()) continue;
			if (!source.getBand().equals(WLAN_BAND.B)&&!source.getBand().equals(WLAN_BAND.G)) {
				continue;
			}
			// Any remaining source on a channel other than 1, 6 or 11 rules out the standard
			// pattern.
			if (source.getChannel()!=1&&source.getChannel()!=6&&source.getChannel()!=11) {
				return false;
			}
		}
		return true;
	}

	static FrequencyPolicy selectChannels(
			FrequencyPolicy frequencyPolicy, 
			PlanningModel planningModel, 
			DistanceModel distanceModel) {
		if (canUseStandardPattern(frequencyPolicy, planningModel)) {
			frequencyPolicy.limitAllowedChannels(WLAN_BAND.B, new int[] {1, 6, 11});
			frequencyPolicy.limitAllowedChannels(WLAN_BAND.G, new int[] {1, 6, 11});
			if (logger.isDebugEnabled()) {
				logger.debug("Channel pattern 1,6,11 can be used.");
			}
			return frequencyPolicy;
		}
		final int[] channels = findAvailableChannels(
				frequencyPolicy, planningModel, distanceModel);
		// An empty array means fewer than three channels survived the search.
		if (channels.length>0) {
			frequencyPolicy.limitAllowedChannels(
					WLAN_BAND.B, 
					channels);
			frequencyPolicy.limitAllowedChannels(
					WLAN_BAND.G, 
					channels);
			if (logger.isDebugEnabled()) {
				logger.debug("Found available channel pattern. Using:"+
						Arrays.toString(channels));
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("No available pattern found.");
			}
		}
		return frequencyPolicy;
	}	

	/** Tries to find as many as possible optimal for situation channels. */
	private static int[] findAvailableChannels(
			FrequencyPolicy frequencyPolicy, 
			PlanningModel planningModel, 
			DistanceModel distanceModel) {
		// Holds the channel info of each examined source; each accepted candidate is added later.
		final Set existingPlaces = new HashSet();
		final List allSignalSources = planningModel.getAllSources();
		for (Iterator i = allSignalSources.iterator(); i.hasNext();) {
			SignalSource signalSource = (SignalSource)i.next();
			if (signalSource.isEnabled()) continue;
			if (!signalSource.getBand().equals(WLAN_BAND.B)&&
					!signalSource.getBand().equals(WLAN_BAND.G)) {
				continue;
			}
			existingPlaces.add(signalSource.getChannelInfo());
		}
		// Candidates come only from the G band list, yet the result limits both B and G.
		final List channelsToUse = frequencyPolicy.getAllowedChannelsInBand(WLAN_BAND.G);
		final List result = new ArrayList();
		for (Iterator i = channelsToUse.iterator(); i.hasNext();) {
			Integer channel = (Integer)i.next();
			final Location place = new Location(channel.intValue(), WLAN_BAND.G);
			boolean nonInterfering = true;
			for (Iterator j = existingPlaces.iterator(); j.hasNext();) {
				Location place2 = (Location)j.next();
				// A candidate equal to an existing place is not counted as interfering with
				// itself.
				if (place.equals(place2)) {
					continue;
				}
				// One overlap above 0.01 with any place in the set rejects the candidate.
				if (distanceModel.overlap(place, place2)>0.01) {
					nonInterfering = false;
					break;
				}
			}
			if (nonInterfering) {
				result.add(channel);
				// Each accepted channel joins the set, so the result depends on list order: once
				// channel 1 is kept, later channels overlapping 1 are rejected.
				existingPlaces.add(place);
			}
		}
		// For example, two surviving channels give an empty array rather than a two-channel
		// pattern.
		if (result.size()>=3) {
			final int[] rv = new int[result.size()];
			for (int i = 0; i<result.size(); i++) {
				rv[i] = ((Integer)result.get(i)).intValue();
			}
			return rv;
		} else {
			return new int[0];
		}
	}	
}
