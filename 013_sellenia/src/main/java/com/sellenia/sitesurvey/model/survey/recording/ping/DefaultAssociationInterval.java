/*
 * Pairs an association with the time interval it lasted and, when known, the adapter's MAC
 * address. All three values are stored as given and never change. toString shows the association
 * followed by the interval and leaves the MAC address out.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.wifi.MACAddress;

import java.util.Optional;

/**
 * An association of one adapter (by its MAC address, when known) over a time interval.
 */
public class DefaultAssociationInterval implements AssociationInterval {

    /**
     * Empty when the adapter's MAC address was not recorded. Callers must handle that case.
     */
    private final Optional<MACAddress> adapterMac;
    private final Association association;
    private final TimeInterval timeInterval;

    public DefaultAssociationInterval(Optional<MACAddress> adapterMac, Association association, TimeInterval timeInterval) {
        this.adapterMac = adapterMac;
        this.association = association;
        this.timeInterval = timeInterval;
    }

    public Optional<MACAddress> getAdapterMac() {
        return adapterMac;
    }

    @Override
    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    @Override
    public Association getAssociation() {
        return association;
    }

    @Override
    public String toString() {
        return association + " " + timeInterval;
    }
}
