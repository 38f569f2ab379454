/*
 * Exposes the WCS access points that WcsAccessPointMatcher searches when matching a surveyed
 * radio.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsAccessPoint;

import java.util.List;

public interface WcsAccessPointSource {
    
    List<WcsAccessPoint> getAccessPoints();
}
