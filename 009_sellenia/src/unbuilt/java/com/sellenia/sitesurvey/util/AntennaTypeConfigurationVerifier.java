/*
 * Returns a readable message for every radio of a non-generic access point type whose default
 * antenna type equals the given antenna type. An empty list means no such radio exists. Access
 * point types whose vendor name is "Generic", in any letter case, are skipped.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.antenna.AntennaType;

import java.util.ArrayList;
import java.util.List;

public class AntennaTypeConfigurationVerifier {

    public static List<String> findReferenceProblems(List<AccessPointType> accessPointTypes, AntennaType antennaType) {
        final List<String> usingProblems = new ArrayList<String>();
        for (AccessPointType accessPointType : accessPointTypes) {
            if (!isGeneric(accessPointType)) {
                accessPointType.radioTypes().forEach(
                        rt -> {
                            if (antennaType.equals(rt.getDefaultAntennaType())) {
                                usingProblems.add("No antenna type found for '" + accessPointType + "' on " + rt.getFrequencyBand().describe());
                            }
                        }
                        );
            }
        }
        return usingProblems;
    }

    private static boolean isGeneric(AccessPointType accessPointType) {
        return accessPointType.getVendorName().equalsIgnoreCase("Generic");
    }
    
}
