package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.sellenia.wifi.MACAddress;

/**
 * Placeholder for no association: it has a zero BSSID, an empty ESSID and isKnown false. Each call
 * builds a new MACAddress.
 */
public class NullAssociation implements Association {

    public static final NullAssociation INSTANCE = new NullAssociation();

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

    @Override
    public String toString() {
        return Messages.getString("NullAssociation.NoAssociationText");
    }

    @Override
    public String describe() {
        return Messages.getString("NullAssociation.NoAssociationDescription");
    }

}
