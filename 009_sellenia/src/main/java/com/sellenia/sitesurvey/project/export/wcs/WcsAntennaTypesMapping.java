/*
 * Exposes antenna-type-to-WCS-mapping pairs as a set that callers scan for matches.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.WcsMapping;

import java.util.Map;
import java.util.Set;

public interface WcsAntennaTypesMapping {

    Set<Map.Entry<AntennaType, WcsMapping>> getEntries();

}
