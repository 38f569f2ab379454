/*
 * Converts a MAC address into the int id that the visualization uses, and converts such an id back
 * into a MAC address.
 */
package com.sellenia.sitesurvey.heatmap.updater;

import com.sellenia.wifi.MACAddress;

public interface MACAddressMapper {

    public int getVisualizationInternalId(MACAddress mac);

    public MACAddress getMacAddressForInternalId(int internalId);
}
