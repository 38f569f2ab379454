/*
 * Seeds the access point service from the antennaTypes.xml configuration. It parses the antenna
 * types, registers each one, picks a default, and then reads access point types against the parsed
 * antennas. If the file is missing, it returns without changing anything.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.project.reader.AntennaTypeParser;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;

import java.io.FileNotFoundException;
import java.util.List;

import nu.xom.Document;
import nu.xom.Element;

public class AntennaTypesLoader {

    public static void loadInitialAntennaTypes(AccessPointService accessPointService) {
        
        Document document = null;
        try {
            document = ConfigurationHelper.getXmlConfigFileAsDocument("antennaTypes.xml");
        }
        catch (FileNotFoundException e) {
            return;
        }
        
        Element rootElement = document.getRootElement();
        AntennaTypeParser parser = new AntennaTypeParser(rootElement.getFirstChildElement("antennaTypes"));
        List<AntennaType> antennaTypes = parser.parse();
        for (AntennaType antennaType : antennaTypes) {
            accessPointService.addAntenna(antennaType);
        }
        if (parser.getDefaultAntennaType() != null) {
            accessPointService.setDefaultAntennaType(parser.getDefaultAntennaType());
        }
        else {
            // If the file marks no default, the first parsed type becomes the default. If nothing
            // was parsed, the current default is left as it is.
            if (!antennaTypes.isEmpty()) {
                accessPointService.setDefaultAntennaType(antennaTypes.get(0));
            }
        }
        // Access point types are read last, after the antenna types they may refer to have been
        // parsed and registered.
        AccessPointTypesLoader.readAccessPointTypes(accessPointService, antennaTypes, rootElement
                .getFirstChildElement("accessPointTypes"));
    }

}
