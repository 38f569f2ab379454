package com.sellenia.sitesurvey.model.antenna;

import java.util.Objects;

/**
 * The vendor name of an access point (as antenna files and project files name it).
 */
public class AccessPointVendor {

    private final String vendor;

    public AccessPointVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVendor() {
        return vendor;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(vendor);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return Objects.equals(vendor, ((AccessPointVendor) obj).vendor);
    }

    @Override
    public String toString() {
        return vendor;
    }
}
