package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.ie.InformationElement;

import java.util.Set;
import java.util.stream.Stream;

/**
 * This represents a radio inside an AP.
 */
public interface WifiRadio extends Radio {

    /**
     * @return The BSSIDs that have been sent out from the radio.
     */
    public abstract Stream<MACAddress> bssIdValues();

    /**
     * @return Current channel
     */
    public abstract Channel getChannel();

    /**
     * @return Band and channel number of the radio
     */
    public abstract BandChannel getBandChannel();

    /**
     * Build a list of different channels seen with the BSSIDs.
     * 
     * @param channelSet the list of channels where channels will be added
     */
    public abstract void appendChannels(Set<Channel> channelSet);

    /**
     * @return All access point measurements related to the radio.
     */
    public abstract Stream<AccessPointMeasurement> accessPointMeasurements();

    /**
     * @return True if given access point measurement has been measured with the
     *         radio.
     */
    public abstract boolean isSourceOf(AccessPointMeasurement accessPointMeasurement);

    /**
     * @return True, if there is any access point measurement found with the
     *         measurement specification. False, if not found.
     */
    public abstract boolean containsMatchingMeasurements(
            Specification<AccessPointMeasurement> measurementSpec);

    /**
     * @return The information elements seen in the measurements for this radio.
     */
    public abstract Stream<InformationElement> informationElements();

}
