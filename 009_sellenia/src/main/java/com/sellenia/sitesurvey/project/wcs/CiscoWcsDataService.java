package com.sellenia.sitesurvey.project.wcs;

import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.export.wcs.calibration.WcsAccessPointSource;
import com.sellenia.survey.image.InputStreamFactory;
import com.sellenia.survey.model.map.Map;

import java.io.IOException;

/**
 * Interface for classes to handle Cisco WCS mapping data. 
 */
public interface CiscoWcsDataService extends WcsAccessPointSource {
   
    /**
     * We've just opened a new project.
     */
    void projectOpened();

    /**
     * Add CISCO WCS mapping to the map. Assumes that the input stream points to AirMagnet TAR stream.
     */
    void addMapping(Map map, InputStreamFactory inputStreamFactory) throws IOException;
    
    /**
     * Returns maps with WCS Access Points.
     */
    java.util.Map<Map, WcsFloor> getMapsWithWcsAccessPoints();

}
