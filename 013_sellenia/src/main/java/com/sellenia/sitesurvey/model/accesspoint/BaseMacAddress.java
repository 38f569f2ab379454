package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.MACAddress;

import java.util.Comparator;
import java.util.Optional;

/**
 * The base MAC address of a Wi-Fi radio: its lowest BSSID with the bits outside the mask cleared.
 * Vendors count the BSSIDs of one radio (and often of one access point) up from such a base.
 */
public final class BaseMacAddress {

    private BaseMacAddress() {
    }

    /**
     * @return empty when the radio has no BSSIDs
     */
    public static Optional<MACAddress> from(WifiRadio radio, long mask) {
        return radio.bssIdValues().min(Comparator.naturalOrder()).map(MACAddress.masked(mask));
    }
}
