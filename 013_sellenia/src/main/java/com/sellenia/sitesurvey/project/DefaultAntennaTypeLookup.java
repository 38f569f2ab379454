/*
 * Looks up antenna types in an AntennaTypeSource, either by exact name or by equality of every
 * property compared in isSimilar. When nothing fits, it returns the UnknownAntennaType singleton
 * instead of null. Both searches walk the source's list in order and return the first acceptable
 * hit.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.UnknownAntennaType;
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;


public class DefaultAntennaTypeLookup implements AntennaTypeLookup {
	
    private final AntennaTypeSource antennaTypeSource;

    public DefaultAntennaTypeLookup(AntennaTypeSource antennaTypeSource) {
        this.antennaTypeSource = antennaTypeSource;
    }

    @Override
    public AntennaType findSimilar(AntennaType antennaType) {
        for (AntennaType at : antennaTypeSource.listAntennaTypes()) {
            if (isSimilar(at, antennaType)) {
                // A similar type counts only if it has alignment angles or a known default tilt;
                // similar types with neither are skipped and the search goes on.
                if (at.hasAlignmentAngles() || at.getDefaultTiltAngle().isKnown()) {
                    return at;
                }
            }
        }
        return UnknownAntennaType.getInstance();
    }

    /**
     * All compared properties must be equal by equals, and the first mismatch returns false, so
     * two types with the same name but different gains are not similar.
     */
    private boolean isSimilar(AntennaType at1, AntennaType at2) {
        if (!at1.getName().equals(at2.getName())) {
            return false;
        }
        if (at1.isDirectional() != at2.isDirectional()) {
            return false;
        }
        if (!at1.getHorizontalGains().equals(at2.getHorizontalGains())) {
            return false;
        }
        if (!at1.getElevationGains().equals(at2.getElevationGains())) {
            return false;
        }
        if (!at1.getFrequencyBand().equals(at2.getFrequencyBand())) {
            return false;
        }
        if (!at1.getAccessPointVendorModel().equals(at2.getAccessPointVendorModel())) {
            return false;
        }
        if (!at1.getWcsMapping().equals(at2.getWcsMapping())) {
            return false;
        }
        if (!at1.getApCoupling().equals(at2.getApCoupling())) {
            return false;
        }
        return true;
    }

    @Override
    public AntennaType findByName(String antennaName) {
        for (AntennaType antennaType : antennaTypeSource.listAntennaTypes()) {
            // Because equals is called on antennaName, a null name throws NullPointerException as
            // soon as the source lists at least one type.
            if (antennaName.equals(antennaType.getName())) {
                return antennaType;
            }
        }
        return UnknownAntennaType.getInstance();
    }


}
