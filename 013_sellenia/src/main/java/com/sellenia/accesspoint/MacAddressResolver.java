package com.sellenia.accesspoint;

import com.sellenia.wifi.MACAddress;

/**
 * Resolves the effective MAC address of a device.
 */
public interface MacAddressResolver {

    /**
     * Maps a reported MAC address to the address that is used for it.
     */
    MACAddress getEffectiveMac(MACAddress mac);
}
