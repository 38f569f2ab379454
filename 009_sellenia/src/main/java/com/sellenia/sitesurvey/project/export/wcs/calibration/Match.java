package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsAccessPoint;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsRadio;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.physics.Power;

/**
 * Callback through which findMatch reports that a measured radio corresponds to a WCS access
 * point, radio and floor, passing the measurement values back with them.
 */
public interface Match {

    void matches(WifiRadio radio, Position position, Power power, ScanningUnit scanningUnit, WcsAccessPoint wcsAccessPoint, WcsRadio wcsRadio, WcsFloor wcsFloor);

}
