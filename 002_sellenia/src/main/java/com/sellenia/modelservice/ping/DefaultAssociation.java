package com.sellenia.modelservice.ping;

import com.sellenia.wifi.MACAddress;

/**
 * Default implementation for {@link Association}.
 *
 */
public class DefaultAssociation implements Association {

    private final MACAddress bssid;
    private final String essid;

    public DefaultAssociation(MACAddress bssid, String essid) {
        this.bssid = bssid;
        this.essid = essid;
    }

    @Override
    public MACAddress getBssid() {
        return bssid;
    }

    @Override
    public String getEssid() {
        return essid;
    }

    @Override
    public boolean isKnown() {
        return true;
    }

    @Override
    public int hashCode() {
        // Both fields must be non-null. Hashing or comparing an instance built with null throws
        // NullPointerException.
        return bssid.hashCode() ^ essid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // This requires an exact class match, so a subclass instance is never equal to this one,
        // which keeps equals symmetric.
        if (obj.getClass() != getClass()) {
            return false;
        }

        DefaultAssociation that = (DefaultAssociation) obj;
        return that.bssid.equals(bssid) && that.essid.equals(essid);
    }

}
