/*
 * Looks up antenna types in the list from an AntennaTypeSource, either by exact name or by
 * matching a given type on several properties. When nothing matches it returns the
 * UnknownAntennaType singleton, never null. The list is fetched again on every call, and the first
 * match in list order wins.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.UnknownAntennaType;
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;

import java.util.List;

public class DefaultAntennaTypeLookup implements AntennaTypeLookup {

    private final AntennaTypeSource antennaTypeSource;

    public DefaultAntennaTypeLookup(AntennaTypeSource antennaTypeSource) {
        this.antennaTypeSource = antennaTypeSource;
    }

    @Override
    public AntennaType findSimilar(AntennaType other) {
        List<AntennaType> antennaTypes = antennaTypeSource.listAntennaTypes();
        for (AntennaType antennaType : antennaTypes) {
            // A matching candidate is accepted only if it has alignment angles or a known default
            // tilt angle; otherwise the search goes on to later entries.
            if (isSimilar(antennaType, other) && (antennaType.hasAlignmentAngles() || antennaType.getDefaultTiltAngle().isKnown())) {
                return antennaType;
            }
        }
        return UnknownAntennaType.getInstance();
    }

    /**
     * Compares {@link AntennaType}s and returns true if they have the same name, directionality, radiation patterns,
     * frequency band, access point vendor model, WCS mapping and AP coupling.
     */
    private boolean isSimilar(AntennaType a, AntennaType b) {
        // Each check calls equals on a's value, so a null from one of a's getters throws
        // NullPointerException, while a null on b's side only means no match.
        if (!a.getName().equals(b.getName())) {
            return false;
        }

        if (a.isDirectional() != b.isDirectional()) {
            return false;
        }

        if (!a.getHorizontalGains().equals(b.getHorizontalGains())) {
            return false;
        }
        if (!a.getElevationGains().equals(b.getElevationGains())) {
            return false;
        }
        if (!a.getFrequencyBand().equals(b.getFrequencyBand())) {
            return false;
        }
        if (!a.getAccessPointVendorModel().equals(b.getAccessPointVendorModel())) {
            return false;
        }
        if (!a.getWcsMapping().equals(b.getWcsMapping())) {
            return false;
        }
        if (!a.getApCoupling().equals(b.getApCoupling())) {
            return false;
        }
        return true;
    }

    @Override
    public AntennaType findByName(String name) {
        List<AntennaType> antennaTypes = antennaTypeSource.listAntennaTypes();
        for (AntennaType antennaType : antennaTypes) {
            // The comparison is case-sensitive, and a null name throws NullPointerException.
            if (name.equals(antennaType.getName())) {
                return antennaType;
            }
        }
        return UnknownAntennaType.getInstance();
    }

}
