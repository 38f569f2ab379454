/*
 * Reports where an antenna type is used as the default antenna of a radio on a non-generic access
 * point type. Each matching radio yields one message naming the access point type and the
 * frequency band, and an empty list means no match was found.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.antenna.AntennaType;

import java.util.ArrayList;
import java.util.List;

public class AntennaTypeConfigurationVerifier {
    public static List<String> findReferenceProblems(List<AccessPointType> accessPointTypes, AntennaType antennaType) {
        ArrayList<String> problems = new ArrayList<>();
        for (AccessPointType accessPointType : accessPointTypes) {
            if (isGeneric(accessPointType)) {
                continue;
            }
            accessPointType.radioTypes().forEach(radioType -> {
                // Identity comparison: a distinct but equal antenna type object does not count as
                // a match.
                if(antennaType == radioType.getDefaultAntennaType()) {
                    problems.add("No antenna type found for '" + accessPointType + "' on " + radioType.getFrequencyBand().describe());
                }
            });
        }
        return problems;
    }

    private static boolean isGeneric(AccessPointType accessPointType) {
        // Case-insensitive, so "generic" and "GENERIC" vendors are skipped as well.
        return accessPointType.getVendorName().equalsIgnoreCase("Generic");
    }
}
