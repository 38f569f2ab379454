/*
 * Builds a lookup from the source's antenna types to their WCS mappings once, at construction,
 * keeping only the mappings that report themselves as known. Callers then read the lookup as a set
 * of entries.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.WcsMapping;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultWcsAntennaTypesMapping implements WcsAntennaTypesMapping {

    private final Map<AntennaType, WcsMapping> wcsMappings;

    public DefaultWcsAntennaTypesMapping(AntennaTypeSource antennaTypeSource) {
        this.wcsMappings = createWcsMappings(antennaTypeSource);
    }
    
    private Map<AntennaType, WcsMapping> createWcsMappings( AntennaTypeSource antennaTypeSource ) {
        Map<AntennaType, WcsMapping> mapping = new HashMap<AntennaType, WcsMapping>();
        // The raw-type double cast re-types the source's list as AntennaType elements without
        // checking them.
        for (AntennaType antennaType : (List<AntennaType>) (List) antennaTypeSource.listAntennaTypes()) {
            if (antennaType.getWcsMapping().isKnown()) {
                // Keys use AntennaType's equals and hashCode, so for equal types only the last
                // mapping put is kept.
                mapping.put(antennaType, antennaType.getWcsMapping());
            }
        }
        return mapping;
    }
    
    @Override
    public Set<java.util.Map.Entry<AntennaType, WcsMapping>> getEntries() {
        return wcsMappings.entrySet();
    }
}
