package com.sellenia.sitesurvey.model.antenna;

/**
 * The vendor of an access point whose vendor is not known; its name is empty.
 */
public final class UnknownAccessPointVendor extends AccessPointVendor {

    public static final UnknownAccessPointVendor INSTANCE = new UnknownAccessPointVendor();

    private UnknownAccessPointVendor() {
        super("");
    }

    public static UnknownAccessPointVendor getInstance() {
        return INSTANCE;
    }
}
