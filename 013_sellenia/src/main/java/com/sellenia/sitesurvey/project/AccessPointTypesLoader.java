/*
 * Builds the access point type list by parsing an XML element against the given antenna types and
 * the service's default antenna type. It then orders the list and hands it, with the parser's
 * default type if there is one, to the access point service.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.commons.collections.AlphanumComparator;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.preferences.ApplicationPreferences;
import com.sellenia.sitesurvey.project.reader.AccessPointTypesParser;
import com.sellenia.accesspoint.AccessPointService;

import java.util.List;
import java.util.Optional;

import nu.xom.Element;

/**
 * Read access point types from access point types element
 */
class AccessPointTypesLoader {

    static void readAccessPointTypes(AccessPointService accessPointService, List<AntennaType> antennaTypes,
                                            Element rootElement, ApplicationPreferences preferences) {
        AccessPointTypesParser parser = new AccessPointTypesParser(rootElement, antennaTypes,
                accessPointService.getDefaultAntennaType());
        List<AccessPointType> accessPointTypes = parser.parse();
        // The default type sorts first: if ap1 is the default it returns -1 without looking at
        // ap2. All other types are ordered by vendor name and model joined with no separator,
        // compared with AlphanumComparator.
        accessPointTypes.sort((ap1, ap2) -> {
            if(ap1.equals(parser.getDefaultAccessPointType())) {
                return -1;
            }
            if (ap2.equals(parser.getDefaultAccessPointType())) {
                return 1;
            }
            return AlphanumComparator.INSTANCE.compare(ap1.getVendorName() + ap1.getModel(), ap2.getVendorName() +
                    ap2.getModel());
        });
        // The parser's default may be null, so it is wrapped here and the service receives an
        // empty Optional instead of null.
        Optional<AccessPointType> defaultAccessPointType = Optional.empty();
        if (parser.getDefaultAccessPointType() != null) {
            defaultAccessPointType = Optional.of(parser.getDefaultAccessPointType());
        }
        accessPointService.setAccessPointTypeOptions(accessPointTypes, defaultAccessPointType);
    }
}
