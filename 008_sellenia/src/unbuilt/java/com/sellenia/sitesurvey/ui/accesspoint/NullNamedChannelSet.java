/*
 * Shared placeholder channel set that holds no channels.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.NamedChannelSet;

public class NullNamedChannelSet extends NamedChannelSet {

	public static final NullNamedChannelSet INSTANCE = new NullNamedChannelSet();

	public NullNamedChannelSet() {
		super(ChannelSet.EMPTY, "");
	}

}
