/*
 * Holds the radio and hardware settings an automatic planning run is computed from. All of them
 * are fixed at construction, and the class has only getters.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.Set;

public class AutoPlannerCalculationModel  {
	
	/**
	 * The caller's set is stored by reference, so later changes to that set show through this
	 * model even though the field is final.
	 */
	private final Set<Channel> fiveGHzChannels;
	private final ChannelBandwidth channelBandwidth;
	private final NamedChannelSet twoPointFourGHzChannels;
	private final AccessPointType accessPointType;
	/**
	 * The three doubles are stored without range checks, so any value, including NaN or a negative
	 * number, passes through to the planner unchanged.
	 */
	private final double tx2GHzDBmValue;
	private final double tx5GHzDBmValue;
	private final double antennaHeight;
	private final boolean dual5GHzOperationAllowed;
	private final WlanAdapter selectedAdapter;
	
	public AutoPlannerCalculationModel(Set<Channel> fiveGHzChannels,ChannelBandwidth channelBandwidth, NamedChannelSet twoPointFourGHzChannels,
			AccessPointType accessPointType, double tx2GHzDBmValue, double tx5GHzDBmValue, double antennaHeight,
			boolean dual5GHzOperationAllowed, WlanAdapter selectedAdapter) {
		super();
		this.fiveGHzChannels = fiveGHzChannels;
		this.channelBandwidth = channelBandwidth;
		this.twoPointFourGHzChannels = twoPointFourGHzChannels;
		this.selectedAdapter = selectedAdapter;
		// A null access point type is replaced by the two-band omnidirectional default, so
		// getAccessPointType never returns null. The other references, including the adapter and
		// the channel collections, are stored as given and may be null.
		this.accessPointType = (accessPointType == null ? AccessPointType.twoBandOmnidirectional() : accessPointType);
		this.tx2GHzDBmValue = tx2GHzDBmValue;
		this.tx5GHzDBmValue = tx5GHzDBmValue;
		this.antennaHeight = antennaHeight;
		this.dual5GHzOperationAllowed = dual5GHzOperationAllowed;
	}

	public Set<Channel> getFiveGHzChannels() {
		return fiveGHzChannels;
	}

	public ChannelBandwidth getChannelBandwidth() {
		return channelBandwidth;
	}

	public NamedChannelSet getTwoPointFourGHzChannels() {
		return twoPointFourGHzChannels;
	}

	public AccessPointType getAccessPointType() {
		return accessPointType;
	}

	public double getTx2GHzDBmValue() {
		return tx2GHzDBmValue;
	}

	public double getTx5GHzDBmValue() {
		return tx5GHzDBmValue;
	}

	public double getAntennaHeight() {
		return antennaHeight;
	}

	public boolean isDual5GHzOperationAllowed() {
		return dual5GHzOperationAllowed;
	}

	public WlanAdapter getSelectedAdapter() {
		return selectedAdapter;
	}
	
}
