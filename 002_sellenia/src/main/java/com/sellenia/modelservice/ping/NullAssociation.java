package com.sellenia.modelservice.ping;

import com.sellenia.wifi.MACAddress;

/**
 * Null object implementation for {@link Association}, used when the
 * association is not known.
 *
 */
public class NullAssociation implements Association {

    /**
     * There is no equals override, so two separate instances are never equal. getBssid builds a
     * new address on each call.
     */
    @Override
    public MACAddress getBssid() {
        return new MACAddress(0L);
    }

    @Override
    public String getEssid() {
        return "";
    }

    @Override
    public boolean isKnown() {
        return false;
    }

}
