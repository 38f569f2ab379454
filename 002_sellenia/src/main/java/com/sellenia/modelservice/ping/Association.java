package com.sellenia.modelservice.ping;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;

import java.util.Optional;
import java.util.UUID;

/**
 * Represents an association state of the scanning device.
 * <p>
 * Scanning device can be in a state where it is not associated to an access
 * point. In these cases the association object is considered a
 * <i>null object</i> and the methods {@link #isKnown()},
 * {@link #getBssid()} and {@link #getEssid()} have special semantics.
 */
public interface Association {

    /**
     * Id of the scanning device that is associated.
     */
    UUID getDeviceId();

    /**
     * Get the BSSID of the access point associated with the scanning device
     *
     * @return access point BSSID
     * @see #isKnown()
     */
    Optional<MACAddress> getBssid();

    /**
     * Get the ESSID of the access point associated with the scanning device
     *
     * @return access point ESSID
     * @see #isKnown()
     */
    Optional<String> getEssid();

    Channel getChannel();

    /**
     * Id of the measured access point radio of the BSSID, when one is known.
     */
    Optional<UUID> getLogicalSignalSourceId();

    /**
     * NaN when not known.
     */
    double getTxDataRateInMegabitsPerSecond();

    double getRxDataRateInMegabitsPerSecond();

    /**
     * Test whether the association is known, which implies that it has both a valid
     * {@link #getBssid() BSSID} and a valid {@link #getEssid() ESSID}.
     * @return <code>true</code>, if the association is known, <code>false</code> otherwise
     */
    boolean isKnown();

}
