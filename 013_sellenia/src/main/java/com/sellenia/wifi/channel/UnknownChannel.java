/*
 * Provides one lazily created Channel standing for an unknown channel, with number 0, a null
 * frequency and a localized label, which reports isKnown() as false. Creation is guarded by the
 * class lock, so concurrent first callers get the same instance.
 */
package com.sellenia.wifi.channel;

import com.sellenia.locale.Messages;
import com.sellenia.wifi.physics.NullFrequency;

public class UnknownChannel extends Channel {

	public static Channel getInstance() {
		synchronized (UnknownChannel.class) {
			if (instance == null) {
				instance = new UnknownChannel();
			}
		}
		return instance;
	}
	
	private static volatile UnknownChannel instance;

	private UnknownChannel() {
		super(0, NullFrequency.INSTANCE);
	}
	
	@Override
	public String toString() {
		return Messages.getString("UnknownChannel.label");
	}
	
	@Override
	public boolean isKnown() {
		return false;
	}
}
