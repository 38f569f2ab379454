package com.sellenia.sitesurvey.model.antenna;

/**
 * Vendor and model of an access point of which neither is known.
 */
public final class UnknownAccessPointVendorModel extends AccessPointVendorModel {

    public static final UnknownAccessPointVendorModel INSTANCE = new UnknownAccessPointVendorModel();

    private UnknownAccessPointVendorModel() {
        super(UnknownAccessPointVendor.getInstance(), UnknownAccessPointModel.getInstance());
    }

    public static UnknownAccessPointVendorModel getInstance() {
        return INSTANCE;
    }
}
