/*
 * Immutable snapshot of one auto-planning run's inputs: channels, per-band bandwidth and transmit
 * power, access point type, antenna height, the dual 5 GHz flag, the adapter and the last
 * plan-creation mouse event. Fields are final, but the set and maps are kept by reference as
 * given, so later changes the caller makes to them show through the getters.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.physics.Power;

import java.util.Map;
import java.util.Set;

import javafx.scene.input.MouseEvent;

public class AutoPlannerCalculationModel {
	private final Set<Channel> channels;
	private final Map<FrequencyBand,ChannelBandwidth> channelBandwidth;
	private final AccessPointType accessPointType;
	private final Map<FrequencyBand,Power> txPowerMap;
	/**
	 * A plain double with no unit attached, unlike the Length holder in AutoPlannerModel.
	 */
	private final double antennaHeight;
	private final boolean dual5GHzOperationAllowed;
	private final WlanAdapter selectedAdapter;
	private final MouseEvent lastCreatePlanMouseEvent;

	public AutoPlannerCalculationModel( Set<Channel> channels, Map<FrequencyBand, ChannelBandwidth> channelBandwidth,
								 AccessPointType accessPointType, Map<FrequencyBand, Power> txPowerMap,
								 double antennaHeight, boolean dual5GHzOperationAllowed,
								 WlanAdapter selectedAdapter, MouseEvent lastCreatePlanMouseEvent) {
		this.channels = channels;
		this.channelBandwidth = channelBandwidth;
		this.selectedAdapter = selectedAdapter;

		// A null type is replaced by the two-band omnidirectional default, so getAccessPointType
		// never returns null; the other arguments are stored unchecked.
		this.accessPointType = ( accessPointType == null ) ? AccessPointType.twoBandOmnidirectional() : accessPointType;
		this.txPowerMap = txPowerMap;
		this.antennaHeight = antennaHeight;
		this.dual5GHzOperationAllowed = dual5GHzOperationAllowed;
		this.lastCreatePlanMouseEvent = lastCreatePlanMouseEvent;
	}

	public Set<Channel> getChannels() {
		return channels;
	}
	
	public Map<FrequencyBand,ChannelBandwidth> getChannelBandwidthMap() {
		return channelBandwidth;
	}
	
	/**
	 * Looks up one band in the stored map; a band with no entry gives null.
	 */
	public ChannelBandwidth getChannelBandwidth( FrequencyBand band ) {
		return channelBandwidth.get( band );
	}

	public AccessPointType getAccessPointType() {
		return accessPointType;
	}

	public Map<FrequencyBand,Power> getTxPowerMap() {
		return txPowerMap;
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
	
	public MouseEvent getLastCreatePlanMouseEvent() {
		return lastCreatePlanMouseEvent;
	}

}
