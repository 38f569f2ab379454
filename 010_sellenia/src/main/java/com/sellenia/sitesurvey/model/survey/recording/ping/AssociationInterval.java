/*
 * Links an Association to the TimeInterval it covers and to the adapter's MAC address where known;
 * isKnown simply defers to the association.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.wifi.MACAddress;

import java.util.Optional;

public interface AssociationInterval {

    TimeInterval getTimeInterval();

    Association getAssociation();

    Optional<MACAddress> getAdapterMac();

    default boolean isKnown() {
        return getAssociation().isKnown();
    }
}
