/*
 * Maps a raw MAC address to the address callers should treat as effective.
 */
package com.sellenia.support;

import com.sellenia.wifi.MACAddress;

public interface EffectiveMacResolver {

	MACAddress getEffectiveMac(MACAddress rawAddress);

}
