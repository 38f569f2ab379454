package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;

import java.util.Optional;

/**
 * The access point an adapter is associated with: network name and BSSID where known, channel,
 * band and the data rates of the link. DefaultAssociation always reports isKnown as true.
 */
public interface Association {

    Optional<String> getEssid();

    Optional<MACAddress> getBssid();

    Channel getChannel();

    WlanBand getWlanBand();

    DataRate getTxDataRate();

    DataRate getRxDataRate();

    boolean isKnown();

    String describe();

    /** The adapter that was associated. */
    ScanningUnit getScanningUnit();

    /** The same adapter, access point, network, channel and band; the data rates may differ. */
    boolean equalsExceptDataRate(Association other);
}
