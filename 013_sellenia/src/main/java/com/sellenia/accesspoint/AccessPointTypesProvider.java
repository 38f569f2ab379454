package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;

import nu.xom.Element;

/**
 * Provides access point type definitions.
 */
public interface AccessPointTypesProvider {

    /**
     * Used to resolve the antennas used on the access point type definitions.
     */
    AntennaTypeSource getAntennaTypeSource();

    /**
     * Provides the root element with the access point type definitions.
     */
    Element getAccessPointTypesRootElement();
}
