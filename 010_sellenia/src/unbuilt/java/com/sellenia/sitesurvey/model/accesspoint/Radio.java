/*
 * Contract for one radio of an access point, measured or simulated: it exposes its position,
 * BSSIDs, channel, measurements and owning composite access point, and it can be copied.
 * Measurements are tied back to a radio through isSourceOf, which specifications such as
 * SourceOfSpecification build on.
 */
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

public interface Radio extends Positional, EventContextAware {

    boolean hasPosition();

    List<MACAddress> listBssIdValues();

    Channel getChannel();

    BandChannel getBandChannel();

    boolean isSourceOf(AccessPointMeasurement measurement);

    boolean isSourceOfAnyMeasurementIn(Set<AccessPointMeasurement> measurements);

    boolean containsMatchingMeasurements(Specification<AccessPointMeasurement> specification);

    List<AccessPointMeasurement> listAccessPointMeasurements();

    boolean isFrozen();

    void appendChannels(Set<Channel> channel);

    void setOwner(CompositeAccessPoint owner);

    CompositeAccessPoint getOwner();

    void setEventContext(EventContext context);

    /**
     * RadioGroup.containsRadioWithSameId is meant to recognise copies like this, since a copy
     * carries the same ID as the radio it came from.
     */
    Radio copy();

    boolean isSimulated();

    BandChannel getOriginalBandChannel();

    BandChannel getBestBandChannel();

}
