/*
 * Combo box entry that pairs a channel configuration with the radio whose channel list supplies
 * its display text.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.model.accesspoint.ChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;

public class ChannelConfigurationComboBoxItem {

	private final ChannelConfiguration channelConfiguration;
	private final DefaultRadio accessPoint;

	public ChannelConfigurationComboBoxItem(DefaultRadio accessPoint, ChannelConfiguration channelConfiguration) {
		this.accessPoint = accessPoint;
		this.channelConfiguration = channelConfiguration;
	}

	public ChannelConfiguration getChannelConfiguration() {
		return channelConfiguration;
	}
	
	@Override
	public int hashCode() {
		return channelConfiguration.hashCode();
	}
	
	/**
	 * Equality and hashing look only at the configuration and ignore the radio. This lets a
	 * freshly built item select the matching existing entry.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		if(!obj.getClass().equals(getClass())) {
			return false;
		}
		ChannelConfigurationComboBoxItem that = (ChannelConfigurationComboBoxItem) obj;
		return that.channelConfiguration.equals(channelConfiguration);
	}
	
	@Override
	public String toString() {
		return channelConfiguration.getDescription(accessPoint.listChannels());
	}
}
