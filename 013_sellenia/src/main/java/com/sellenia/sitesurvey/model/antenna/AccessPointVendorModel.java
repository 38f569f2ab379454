/*
 * Pairs an access point vendor with a model, and the string constructor turns an empty string into
 * the shared unknown vendor or model object. The pair gives a trimmed "vendor model" label.
 * Equality and hashing combine both parts.
 */
package com.sellenia.sitesurvey.model.antenna;

/**
 * Encapsulates details about the vendor and model of an access point.
 */
public class AccessPointVendorModel {

    private final AccessPointVendor vendor;

    private final AccessPointModel model;

    public AccessPointVendorModel(AccessPointVendor vendor, AccessPointModel model) {
        this.vendor = vendor;
        this.model = model;
    }

    /**
     * An empty string selects the instance returned by getInstance of the unknown vendor or model
     * class, so every such pair shares it. A null string throws NullPointerException at isEmpty.
     */
    public AccessPointVendorModel(String vendor, String model) {
        if (vendor.isEmpty()) {
            this.vendor = UnknownAccessPointVendor.getInstance();
        } else {
            this.vendor = new AccessPointVendor(vendor);
        }
        if (model.isEmpty()) {
            this.model = UnknownAccessPointModel.getInstance();
        } else {
            this.model = new AccessPointModel(model);
        }
    }

    public AccessPointModel getModel() {
        return model;
    }

    public AccessPointVendor getVendor() {
        return vendor;
    }

    /**
     * Returns a descriptive name of the vendor + model.
     * 
     * @return A Concatenation of vendor + " " + model as a single string.
     */
    public String describe() {
        // Trimming drops the joining space when either side's text is empty. For example, vendor
        // text "V" and model text "" give "V " and then "V".
        return (vendor.getVendor() + " " + model.getModel()).trim();
    }

    @Override
    public String toString() {
        return String.format("AccessPointVendorModel<%s, %s>", vendor, model);
    }

    @Override
    public int hashCode() {
        // XOR of both hashes, so pairs with equal vendor and model always hash alike, as equals
        // requires.
        return vendor.hashCode() ^ model.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass instance never equals a base instance.
        if (obj.getClass() != getClass()) {
            return false;
        }
        AccessPointVendorModel that = (AccessPointVendorModel) obj;
        return that.vendor.equals(vendor) && that.model.equals(model);
    }

    public AccessPointVendorModel copy() {
        // The same vendor and model references go into the first constructor, so the copy shares
        // both objects rather than duplicating them.
        return new AccessPointVendorModel(getVendor(), getModel());
    }

}
