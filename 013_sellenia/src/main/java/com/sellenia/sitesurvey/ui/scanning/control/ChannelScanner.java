package com.sellenia.sitesurvey.ui.scanning.control;

import com.domainlanguage.time.Duration;
import com.sellenia.wifi.channel.ChannelSet;

/**
 * Interface for an application component which controls selection of channels
 * scanned.
 */

public interface ChannelScanner {
	/**
	 * Set the channels to be scanned to <code>channels</code>.
	 * 
	 * @param channels
	 *            the channels which scanning should be restricted to
	 */
	void setChannels(ChannelSet channels);

	/**
	 * Return the set of channels used for scanning.
	 * 
	 * @return the channels used for scanning
	 */
	ChannelSet getChannels();

	/**
	 * Returns a user interface name of this channel scanner.
	 */
	String getName();

	/**
	 * Returns wait time between scanning channels.
	 */
	public Duration getChannelWaitTime();
}
