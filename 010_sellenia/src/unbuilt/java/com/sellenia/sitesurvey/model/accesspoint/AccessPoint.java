package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.position.Positional;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.EventContextAware;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.MACAddress;

import java.util.List;
import java.util.Set;

/**
 * Position comes through Positional, and change notifications go through the event context set
 * with setEventContext.
 */
public interface AccessPoint extends Positional, EventContextAware {

    boolean hasPosition();

    List<MACAddress> listBssIdValues();

    Channel getChannel();

    BandChannel getBandChannel();

    /**
     * Does this access point contain given access point measurement from which we measured our access point?
     *
     * @param accessPointMeasurement - access point measurement to search for
     * @return true if this access point contains given access point measurement from which we measured our access point,
     *         otherwise false
     */
    boolean isSourceOf(AccessPointMeasurement accessPointMeasurement);

    boolean isSourceOfAnyMeasurementIn(Set<AccessPointMeasurement> accessPointMeasurements);

    boolean containsMatchingMeasurements(Specification<AccessPointMeasurement> spec);

    List<AccessPointMeasurement> listAccessPointMeasurements();

    boolean isFrozen();

    /**
     * Adds this access point's channels to the caller's set. Channels already present merge there.
     */
    void appendChannels(final Set<Channel> grid);

    /**
     * Null detaches the access point from any composite. In AbstractAccessPoint a non-null owner
     * makes isRadio true.
     */
    void setOwner(CompositeAccessPoint owner);

    CompositeAccessPoint getOwner();

    void setEventContext(EventContext eventContext);

    AccessPoint copy();

    boolean isSimulated();

    BandChannel getOriginalBandChannel();

}
