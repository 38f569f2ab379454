// Written from its callers and implementers (006 tracking SignalSourceIdSet, DefaultQuantityService, SignalSourceRegistry): no part holds it.
package com.sellenia.positioning.quantity;

import java.util.Collection;

/**
 * A set of physical signal sources, filled by channel, network, MAC address or all at once, and
 * seen as the set of their quantities.
 */
public interface PhysicalSignalSourceSet extends Collection {

    void addAllExistingPhysicalSignalSources();

    void addByChannel(int channel);

    void addBySSID(String ssid);

    void addByMac(String mac);

    void addByNetworkAndChannel(String ssid, int channel);

    QuantityIDSet getQuantityIDSet();
}
