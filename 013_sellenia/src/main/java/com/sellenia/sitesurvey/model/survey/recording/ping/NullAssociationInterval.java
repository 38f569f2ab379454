/*
 * Provides the single shared empty association interval, reachable only through getInstance
 * because the constructor is private. It answers with NullAssociation.INSTANCE, no MAC address,
 * and an interval that starts and ends at time point zero. Its text is that of the null
 * association.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.wifi.MACAddress;

import java.util.Optional;

/**
 * No association interval (a record without start or end): no association, no adapter, an empty interval at
 * time zero.
 */
public final class NullAssociationInterval implements AssociationInterval {

    private static final NullAssociationInterval INSTANCE = new NullAssociationInterval();

    /**
     * Both ends lie at TimePoint.from(0), so the interval has zero length.
     */
    private final TimeInterval timeInterval = TimeInterval.over(TimePoint.from(0), TimePoint.from(0));

    private NullAssociationInterval() {
    }

    public static NullAssociationInterval getInstance() {
        return INSTANCE;
    }

    @Override
    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    @Override
    public Association getAssociation() {
        return NullAssociation.INSTANCE;
    }

    @Override
    public Optional<MACAddress> getAdapterMac() {
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getAssociation().toString();
    }
}
