/*
 * Takes one measured signal sample at a time: the radio, where it was measured, its power, and the
 * scanning unit that recorded it.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.physics.Power;

public interface RadioMeasurementSink {
    
    void push(WifiRadio radio, Position position, Power power, ScanningUnit scanningUnit);
}
