package com.sellenia.modelservice.ping;

import com.sellenia.wifi.MACAddress;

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
     * Get the BSSID of the access point associated with the scanning device
     *
     * @return access point BSSID
     * @see #isKnown()
     */
    MACAddress getBssid();

    /**
     * Get the ESSID of the access point associated with the scanning device
     *
     * @return access point ESSID
     * @see #isKnown()
     */
    String getEssid();

    /**
     * Test whether the association is known, which implies that it has both a valid
     * {@link #getBssid() BSSID} and a valid {@link #getEssid() ESSID}.
     * @return <code>true</code>, if the association is known, <code>false</code> otherwise
     */
    boolean isKnown();

}
