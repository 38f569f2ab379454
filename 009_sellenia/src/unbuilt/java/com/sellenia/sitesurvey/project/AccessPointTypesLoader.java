/*
 * Parses access point types from an XML element against the given antenna types and the editor's
 * default antenna, sorts them and passes them, with an optional default type, to the editor.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.commons.collections.AlphanumComparator;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.project.reader.AccessPointTypesParser;
import com.sellenia.support.AccessPointEditor;

import java.util.List;
import java.util.Optional;

import nu.xom.Element;

class AccessPointTypesLoader {

    static void readAccessPointTypes(final AccessPointEditor model,
                                     final List<AntennaType> antennaTypes,
                                     final Element accessPointTypesRoot) {
        final AccessPointTypesParser parser = new AccessPointTypesParser(accessPointTypesRoot,
                antennaTypes, model.getDefaultAntenna());
        final List<AccessPointType> types = parser.parse();
        // Generic types sort before non-generic ones; two types in the same group are ordered by
        // AlphanumComparator on the vendor name joined directly to the model, with no separator.
        types.sort((type1, type2) -> {
            if (type1.isGeneric() && !type2.isGeneric()) {
                return -1;
            }
            if (type2.isGeneric() && !type1.isGeneric()) {
                return 1;
            }
            return AlphanumComparator.INSTANCE.compare(
                    type1.getVendorName() + type1.getModel(),
                    type2.getVendorName() + type2.getModel()
            );
        });
        // A null default from the parser becomes an empty Optional.
        Optional<AccessPointType> defaultType = Optional.empty();
        if (parser.getDefaultAccessPointType() != null) {
            defaultType = Optional.of(parser.getDefaultAccessPointType());
        }
        model.setTypeOptions(types, defaultType);
    }
}
