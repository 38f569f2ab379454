/*
 * Supplies a placeholder WcsMapping with fixed strings that reports itself as not known, shared
 * through one constant instance.
 */
package com.sellenia.sitesurvey.model.antenna;

public class UnknownWcsMapping implements WcsMapping {

    public static final WcsMapping UNKNOWN_WCS_MAPPING = new UnknownWcsMapping();

    @Override
    public String getAccessPointModel() {
        return "UNKNOWN";
    }

    @Override
    public String getAntennaName() {
        return "Other";
    }

    @Override
    public String getAntennaType() {
        return "External";
    }

    @Override
    public boolean isKnown() {
        // False here is what separates this placeholder from DefaultWcsMapping, which always
        // answers true.
        return false;
    }

}
