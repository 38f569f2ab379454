/*
 * Supplies an antenna type source together with the XOM root element that holds the access point
 * types.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;

public interface AccessPointTypesSource {

    AntennaTypeSource getAntennaTypeSource();

    nu.xom.Element getAccessPointTypesRootElement();

}
