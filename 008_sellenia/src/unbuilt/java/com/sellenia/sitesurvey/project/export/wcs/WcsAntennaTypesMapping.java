/*
 * Reads antennaTypes.xml once and keeps only the antenna types whose WCS mapping is known, each
 * keyed by the type itself. WcsRadioMapper looks up antenna names through the shared INSTANCE.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.WcsMapping;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.sitesurvey.project.reader.AntennaTypeParser;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import nu.xom.Element;

public class WcsAntennaTypesMapping {
    
    /**
     * Built during class initialization, so the configuration file is read on first use of this
     * class.
     */
    public static final WcsAntennaTypesMapping INSTANCE = new WcsAntennaTypesMapping();

    private final Map<AntennaType, WcsMapping> wcsMappings;
    
    public WcsAntennaTypesMapping() {
        wcsMappings = createWcsMappings();
    }
    
    private Map<AntennaType, WcsMapping> createWcsMappings() {
        final Map<AntennaType, WcsMapping> result = new HashMap<AntennaType, WcsMapping>();
        try {
            Element rootElement = ConfigurationHelper.getXmlConfigFileAsDocument("antennaTypes.xml").getRootElement();
            AntennaTypeParser parser = new AntennaTypeParser(rootElement.getFirstChildElement("antennaTypes"));
            for (AntennaType each : parser.parse()) {
                // Unknown mappings are left out, so lookups that find nothing fall back to
                // UnknownWcsMapping in the callers.
                if (each.getWcsMapping().isKnown()) {
                    result.put(each, each.getWcsMapping());
                }
            }
        }
        catch (FileNotFoundException e) {
            /* nothing to do...*/
        }
        // If the configuration file is not found, an empty map is returned and no antenna type
        // will match.
        return result;
    }

    public Map<AntennaType, WcsMapping> getMappings() {
        // Hands out the internal map itself, not a copy.
        return wcsMappings;
    }

}
