package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

public class DefaultAssociation implements Association {

    private final MACAddress bssid;
    private final String essid;
    private final ScanningUnit scanningUnit;

    /**
     * Neither argument is checked. A null bssid or essid makes hashCode and equals throw
     * NullPointerException.
     */
    public DefaultAssociation(MACAddress bssid, String essid) {
        this(UnknownScanningUnit.getInstance(), bssid, essid);
    }

    public DefaultAssociation(ScanningUnit scanningUnit, MACAddress bssid, String essid) {
        this.scanningUnit = scanningUnit;
        this.bssid = bssid;
        this.essid = essid;
    }

    @Override
    public ScanningUnit getScanningUnit() {
        return this.scanningUnit;
    }

    @Override
    public String getEssid() {
        return this.essid;
    }

    @Override
    public MACAddress getBssid() {
        return this.bssid;
    }

    @Override
    public boolean isKnown() {
        return true;
    }

    @Override
    public String describe() {
        return String.format("%s, %s", this.bssid, this.essid);
    }

    @Override
    public int hashCode() {
        // XOR of both field hashes, consistent with equals, which compares the same two fields.
        return this.bssid.hashCode() ^ this.essid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Exact class match, so a subclass instance is never equal to this class.
        if (obj.getClass() != getClass()) return false;

        DefaultAssociation that = (DefaultAssociation) obj;
        return that.bssid.equals(this.bssid) && that.essid.equals(this.essid);
    }

    @Override
    public String toString() {
        return String.format("DefaultAssociation<%s, %s>", this.bssid, this.essid);
    }
}
